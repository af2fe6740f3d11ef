/*
 * Stand-in for the libffmpeg Android library (com.writingminds:FFmpegAndroid), whose served build
 * only runs a device's own ffmpeg binary. This one hands each command to the machine's ffmpeg
 * program: "ffmpeg" on the PATH, or the path in the system property ffmpeg.path.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile Run running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Answers onSuccess when "ffmpeg -version" runs and exits with status 0, else onFailure.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean runs;
        try {
            Process process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            while (process.getInputStream().read() != -1) {
                // the version text is not needed
            }
            runs = process.waitFor() == 0;
        } catch (IOException e) {
            runs = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            runs = false;
        }
        if (runs) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /**
     * Runs ffmpeg with the command's arguments in the background. Its standard input is closed, so
     * a question that it asks ends the run.
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add(program());
        command.addAll(Arrays.asList(cmd));
        final Run run = new Run();
        running = run;
        run.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process process = run.start(new ProcessBuilder(command).redirectErrorStream(true));
                process.getOutputStream().close();
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String message = line;
                    run.post(() -> handler.onProgress(message));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
            }
            final String message = output.toString();
            final boolean succeeded = success;
            run.post(() -> {
                if (succeeded) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    /**
     * Ends the running ffmpeg; that run reports nothing more.
     */
    public void killRunningProcesses() {
        Run run = running;
        if (run != null) {
            run.kill();
        }
    }

    /** One ffmpeg run: its process, and whether it was killed. */
    private static class Run {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private Process process;
        private boolean killed;

        synchronized Process start(ProcessBuilder builder) throws IOException {
            if (killed) {
                throw new IOException("killed");
            }
            process = builder.start();
            return process;
        }

        synchronized void kill() {
            killed = true;
            if (process != null) {
                process.destroy();
            }
        }

        synchronized boolean isKilled() {
            return killed;
        }

        void post(final Runnable report) {
            mainHandler.post(() -> {
                if (!isKilled()) {
                    report.run();
                }
            });
        }
    }
}
