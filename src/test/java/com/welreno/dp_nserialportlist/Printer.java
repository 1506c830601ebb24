/*
 * Starts a printer process, reads the port name from its first output line, and collects every
 * later line in a buffer that tests poll.
 */
package com.welreno.dp_nserialportlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Runs stubs/printer.py and collects the hex of everything it received. */
final class Printer implements AutoCloseable {

    final String name;
    private final Process process;
    private final StringBuffer received = new StringBuffer();

    Printer() throws IOException {
        process = new ProcessBuilder("python3", "stubs/printer.py")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine blocks until the process prints its first line, the port name.
        name = out.readLine();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    // The first two characters of each line are dropped and the rest is joined
                    // with spaces, so received() can be searched for runs such as 1D 49 44.
                    received.append(line.substring(2)).append(' ');
                }
            } catch (IOException e) {
                // the printer was ended
            }
        });
        // A daemon thread, so a reader still blocked on the stream does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    String received() {
        return received.toString();
    }

    void say(String line) throws IOException {
        process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    @Override
    public void close() throws InterruptedException {
        // waitFor makes sure the process has exited before close returns.
        process.destroy();
        process.waitFor();
    }
}
