package io.nekohasekai.libbox;

/* Stand-in for libbox's set-up options. */
public final class SetupOptions {
    public String basePath;
    public String workingPath;
    public String tempPath;
    public boolean fixAndroidStack;

    public void setBasePath(String value) {
        basePath = value;
    }

    public void setWorkingPath(String value) {
        workingPath = value;
    }

    public void setTempPath(String value) {
        tempPath = value;
    }

    public void setFixAndroidStack(boolean value) {
        fixAndroidStack = value;
    }
}
