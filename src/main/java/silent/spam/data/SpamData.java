/*
 * An empty public class in the data package, with no members.
 */
package silent.spam.data;

public class SpamData
{
}
