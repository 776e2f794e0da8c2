package com.galretro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands in the app's working folder (the device's root) and returns what they print.
 */
public class Shell {

    /**
     * A command that could not be started or that exited with a non-zero status.
     */
    public static class ShellException extends Exception {
        public ShellException(String message) {
            super(message);
        }
    }

    /**
     * Runs the command through sh.
     *
     * @return the command's standard output without its trailing line breaks
     */
    public static String exec(String cmd) throws ShellException {
        return run("sh", cmd);
    }

    /**
     * Runs the command through su (as root).
     *
     * @return the command's standard output without its trailing line breaks
     */
    public static String sudo(String cmd) throws ShellException {
        return run("su", cmd);
    }

    private static String run(String shell, String cmd) throws ShellException {
        try {
            Process process = new ProcessBuilder(shell, "-c", cmd).start();
            process.getOutputStream().close();
            final InputStream errStream = process.getErrorStream();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            // stderr is drained beside stdout so that neither pipe can fill up and stall the command
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(errStream, err);
                    } catch (IOException ignored) {
                    }
                }
            });
            errReader.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(process.getInputStream(), out);
            int code = process.waitFor();
            errReader.join();
            if (code != 0) {
                String error = err.toString("UTF-8").trim();
                throw new ShellException("`" + cmd + "` exited with " + code + (error.isEmpty() ? "" : ": " + error));
            }
            String text = out.toString("UTF-8");
            int end = text.length();
            while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
                end--;
            }
            return text.substring(0, end);
        } catch (IOException e) {
            throw new ShellException("cannot run `" + cmd + "`: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ShellException("interrupted while running `" + cmd + "`");
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
