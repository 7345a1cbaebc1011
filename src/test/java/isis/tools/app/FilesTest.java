/*
 * Exercises the file helpers inside a JUnit temporary directory: Copy in overwrite and append
 * modes, TextFile writing then reading by line and by character, and PropertyFile loading, reading
 * with defaults, setting and saving. Each test creates its own files, so the tests share nothing
 * on disk.
 */
package isis.tools.app;

import static org.junit.jupiter.api.Assertions.*;

import isis.tools.app.files.PropertyFile;
import isis.tools.app.files.TextFile;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

    @TempDir
    Path dir;

    private String path(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void copyWritesThenAppends() throws Exception {
        Files.writeString(dir.resolve("a.txt"), "hello world");
        // The three-argument form overwrites the target, true appends the whole source to it and
        // false overwrites again; the integer argument is the same in every call and all eleven
        // characters arrive each time.
        new Copy(path("a.txt"), path("b.txt"), 4);
        assertEquals("hello world", Files.readString(dir.resolve("b.txt")));
        new Copy(path("a.txt"), path("b.txt"), 4, true);
        assertEquals("hello worldhello world", Files.readString(dir.resolve("b.txt")));
        new Copy(path("a.txt"), path("b.txt"), 4, false);
        assertEquals("hello world", Files.readString(dir.resolve("b.txt")));
        assertThrows(FileNotFoundException.class, () -> new Copy(path("missing"), path("c.txt"), 4));
    }

    @Test
    void textFileWritesAndReadsLinesAndCharacters() throws Exception {
        TextFile out = new TextFile(path("t.txt"), TextFile.WRITE);
        out.writeLine("first");
        out.writeCar('x');
        // An empty line written right after writeCar ends the current line, so 'x' reads back as a
        // line of its own.
        out.writeLine("");
        out.writeLine("last");
        out.close();

        TextFile in = new TextFile(path("t.txt"), TextFile.READ);
        assertEquals("first", in.readLine());
        assertEquals("x", in.readLine());
        assertEquals("last", in.readLine());
        assertNull(in.readLine());
        in.close();

        TextFile chars = new TextFile(path("t.txt"), TextFile.READ);
        assertEquals('f', chars.readCar());
        assertEquals('i', chars.readCar());
        // After two readCar calls, readLine returns the rest of that line, and readCar after a
        // line also returns the newline that ends 'x'.
        assertEquals("rst", chars.readLine());
        assertEquals('x', chars.readCar());
        assertEquals('\n', chars.readCar());
        assertEquals("last", chars.readLine());
        // At end of file readCar throws EOFException, whereas readLine returns null.
        assertThrows(EOFException.class, () -> chars.readCar());
        chars.close();
        assertThrows(FileNotFoundException.class, () -> new TextFile(path("none.txt"), TextFile.READ));
    }

    @Test
    void propertyFileLoadsSetsAndSaves() throws Exception {
        Properties props = new Properties();
        props.setProperty("domain", "example.org");
        PropertyFile.saveProperties(props, path("p.properties"), "test");

        PropertyFile file = new PropertyFile(path("p.properties"));
        // the file is closed once loaded
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(new File(path("p.properties")).getCanonicalPath(), fd.getCanonicalPath());
        }
        assertEquals("example.org", file.getProperty("domain"));
        assertNull(file.getProperty("port"));
        assertEquals("8080", file.getProperty("port", "8080"));
        file.setProperty("port", "443");
        // The new value is written by saving file.props through the static saver and then checked
        // by loading a fresh PropertyFile.
        PropertyFile.saveProperties(file.props, path("p.properties"), "test");
        file.close();
        assertEquals("443", new PropertyFile(path("p.properties")).getProperty("port"));
        assertThrows(FileNotFoundException.class, () -> new PropertyFile(path("none.properties")));
    }
}
