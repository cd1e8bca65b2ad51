package ui;

/* Stand-in for an embedding class; only its name is used. */
public class Item {
}
