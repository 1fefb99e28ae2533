/*
 * Graph node with an Integer id and an optional face-image URL.
 */
import java.net.URL;

public class MixiNode extends NvNode {
	URL faceUrl = null;

	public MixiNode(NvChart owner, Integer id, String label) {
		super(owner, id, label);
	}
}
