/*
 * Stand-in for the bundle framework's bundle (not the real framework): one PACKAGE.apk in the
 * bundle folder. A downloaded patch waits beside it until upgrade puts it in the bundle's place.
 */
package net.jaltador.small;

import java.io.File;

public class Bundle {
    private final File file;

    Bundle(File file) {
        this.file = file;
    }

    public File getPatchFile() {
        return new File(file.getPath() + ".patch");
    }

    public boolean upgrade() {
        return getPatchFile().renameTo(file);
    }
}
