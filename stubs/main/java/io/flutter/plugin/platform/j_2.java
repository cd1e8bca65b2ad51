package io.flutter.plugin.platform;

/* Stand-in for an engine platform class; no engine runs, so c keeps the value it was given. */
public class j_2 {
    public Boolean lastValue;

    public void c(boolean value) {
        lastValue = value;
    }
}
