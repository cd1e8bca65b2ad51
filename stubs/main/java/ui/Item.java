package ui;

/* Stand-in for an embedding class as R8 left it; only its name is used. */
public class Item {
}
