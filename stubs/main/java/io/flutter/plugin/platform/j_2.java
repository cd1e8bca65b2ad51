package io.flutter.plugin.platform;

/* Stand-in for an engine platform class as R8 named it; no engine runs, so c keeps the value it was given. */
public class j_2 {
    public Boolean lastValue;

    public void c(boolean value) {
        lastValue = value;
    }
}
