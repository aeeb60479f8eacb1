package nl.quarara.esp.uiobjects;

/**
 * Holds the table's own context actions as inner classes.
 */
public class Table
{
}
