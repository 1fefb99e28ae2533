import java.awt.Image;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A labelled node of a chart. Layouts move it toward its target position, and drawers cache its
 * rendering. Links are held in concurrent maps, keyed by the node at their other end, because the
 * scanner thread adds links while the timer and the drawers iterate them.
 */
public abstract class NvNode {
	protected NvChart chart;
	protected Object id;
	protected String label;

	/** current position, and the target position that animation eases it toward */
	public float x = 0, y = 0, z = 0;
	public float xTarget = 0, yTarget = 0, zTarget = 0;

	/** force accumulated by the spring layouts */
	public double fx = 0, fy = 0;

	/** degree of interest: how high the node is lifted */
	public int doi = 0;

	/** time of the last link scan, negative until the links have been scanned */
	public long lastScan = -1;

	/** 0: label, 1: thumbnail */
	public int renderingMode = 0;
	public Object renderingCache = null;
	public Image thumbnail = null;

	/** the rendering cache must be rebuilt */
	public boolean changed = true;

	/** name given by the last GL selection pass */
	public Object pickingId = null;

	private Map<NvNode,NvLink> links = new ConcurrentHashMap<NvNode,NvLink>();
	private Map<NvNode,NvLink> revLinks = new ConcurrentHashMap<NvNode,NvLink>();

	public NvNode(NvChart owner, Object id, String label) {
		this.chart = owner;
		this.id = id;
		this.label = label;
	}

	public NvChart getChart() {
		return chart;
	}

	public Object getId() {
		return id;
	}

	public String getLabel(int index) {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public NvLink findLink(NvNode dest) {
		return links.get(dest);
	}

	public void addLink(NvLink link) {
		links.put(link.getDest(), link);
	}

	public void addRevLink(NvLink link) {
		revLinks.put(link.getSource(), link);
	}

	public Collection<NvLink> getLinks() {
		return links.values();
	}

	public Collection<NvLink> getRevLinks() {
		return revLinks.values();
	}

	public int linkNumbers() {
		return links.size();
	}

	public int revLinkNumbers() {
		return revLinks.size();
	}

	@Override
	public String toString() {
		// Format is "[Node] label (id)".
		return "[Node] " + label + " (" + id + ")";
	}
}
