/*
 * Holds the selected tab index, starting at 0, as a mutable field.
 */
package brirator.passmanlite;

public class ActivityState
{
	public int tabNumber = 0;
}
