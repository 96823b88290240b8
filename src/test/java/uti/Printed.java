/*
 * Swaps System.out for an auto-flushing in-memory stream while the program runs, and returns what
 * was printed, decoded with the platform charset. The finally block puts the previous stream back
 * even when run() throws.
 */
package uti;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a program prints on System.out. */
public final class Printed {
    public interface Program {
        void run() throws Exception;
    }

    public static String by(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private Printed() {
    }
}
