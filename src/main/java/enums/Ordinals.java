package enums;

public final class Ordinals {
    public static int ordinalOf(Enum value) {
        return value.ordinal();
    }
}
