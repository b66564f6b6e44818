/*
 * Loads a config file from the app's files directory in the constructor, passing its text through
 * preprocessRaw and the subclass's parseConfig, then calls onLoaded. saveConfig writes
 * config.toString() to a temp file that then replaces the original.
 */
package com.me.game.pm_tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ConfigManager<Bean extends ConfigBean, L> extends LifecycleRegistry<L> {

    public abstract String getConfigFileName();

    public File configFile;

    public Bean config;

    /**
     * getConfigFileName and parseConfig run inside this super-constructor, before subclass field
     * initializers, so overrides must not read subclass instance fields; App2.instance must
     * already exist.
     */
    public ConfigManager() {
        super();

        configFile = new File(App2.instance.getFilesDir(), getConfigFileName());

        File folder = configFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String text = IoUtils.readFileText(configFile);
        String formated = preprocessRaw(text);
        config = parseConfig(formated);

        onLoaded();
    }

    public void onLoaded() {

    }

    public String preprocessRaw(String raw) {
        return raw;
    }

    public abstract Bean parseConfig(String text);

    /**
     * Synchronized so two saves never write the temp file at once; the target is replaced only
     * after the text is synced to disk.
     */
    public synchronized void saveConfig() {
        String text = config.toString();
        File tmp = new File(configFile.getPath() + ".tmp");
        try {
            FileOutputStream outs = new FileOutputStream(tmp);
            try {
                // Written with the platform default charset; write failures are reported to the caller.
                outs.write(text.getBytes());
                outs.flush();
                outs.getFD().sync();
            } finally {
                outs.close();
            }
            if (!tmp.renameTo(configFile)) {
                throw new IOException("Could not replace " + configFile);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
