/** The text ids are read as numbers where they are used, so this holds nothing. */
public interface BabbleDefs
{
}
