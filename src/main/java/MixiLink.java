/**
 * Link between two MixiNode ends, adding nothing to the base link.
 */
public class MixiLink extends NvLink {
	public MixiLink(MixiNode src, MixiNode dest, String label) {
		super(src, dest, label);
	}
}
