/*
 * Base for smart card access: subclasses supply initialization, a label and the certificate with
 * its key, while this class keeps the native library names given at construction.
 */
package io.alrania.gib.readers;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

public abstract class SmartCardReader {

    private List<String> libs;

    protected List<String> getLibs() {
        return libs;
    }

    protected void setLibs(List<String> libs) {
        this.libs = libs;
    }

    public SmartCardReader(String... libs) {
        if (libs == null || libs.length == 0)
            throw new InvalidParameterException("Need native libraries to access the smart card");
        // Arrays.asList gives a fixed-size list backed by the arguments, so adding to getLibs()
        // throws.
        this.libs = Arrays.asList(libs);
    }

    public abstract void initialize(String... libDirs);

    public abstract String getLabel();

    public abstract CertAndKey getCertAndKey() throws Exception;
}
