/**
 * Settings shared by the whole program.
 */
public class NvSettings {
	/** User-Agent sent with each page request */
	public static String userAgent = "Mozilla/5.0 (compatible; nvj)";
}
