/*
 * Holds the graph's nodes by id and coordinates layout, redraw and doi changes. addNode and
 * addLink reuse existing entries and leave object creation to subclasses. A drawer must be set
 * before the first node is added, because that node becomes root and focus, and setFocus calls the
 * drawer. setDrawer also starts a 200 ms Swing timer that drives animation.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

public abstract class NvChart {
	protected Map<Object,NvNode>	nodes;
	protected NvDrawer				drawer;
	protected NvLayout				layouter;
	protected Comparator<NvNode>	comparator;
	protected NvNode				root; /* center node */
	protected NvNode				focus;

	/* pre-computed hidden state for speedup */
	protected int dimension = 0;

	private class TimerListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			animation();
		}
	}

	private Timer timer = null;

	public NvChart(NvLayout layout) {
		// A concurrent map, because scanner threads add nodes while the timer and drawer read
		// them.
		nodes = new ConcurrentHashMap<Object,NvNode>();
		layouter = layout;
	}

	public void setDrawer(NvDrawer view) {
		drawer = view;
		timer = new Timer(200, new TimerListener());
		timer.start();
	}

	public NvNode findNode(Object id) {
		return nodes.get(id);
	}

	abstract protected NvNode createNode(Object id, String label);

	public NvNode addNode(Object id, String label) {
		NvNode node = findNode(id);
		if (node == null) {
			node = createNode(id, label);
			nodes.put(id, node);
			if (nodes.size() == 1) {
				root = node;
				setFocus(node);
			}
		}

		System.err.print(node);
		System.err.println(" (" + nodeNumbers() + ")");
		return node;
	}

	abstract protected NvLink createLink(NvNode src, NvNode dest, String label);

	public NvLink addLink(NvNode src, NvNode dest, String label) {
		// A link is found by its destination alone, so a repeated call with another label keeps
		// the first link.
		NvLink link = src.findLink(dest);
		if (link == null) {
			link = createLink(src, dest, label);
			src.addLink(link);
			dest.addRevLink(link);
		}
		System.err.println(link);
		return link;
	}

	/** return grid dimension (without re-calculation) */
	public int gridDimension() {
		// Zero means no layout has run yet; layout() overwrites the cached value.
		if (dimension == 0) {
			// compute dimension for layout
			dimension = layouter.layout(this);
		}
		return dimension;
	}

	/** enforce re-layout and redraw */
	public void layout() {
		// compute dimension for layout
		dimension = layouter.layout(this);
		drawer.update();
	}

	/** called by timer to update view */
	public void animation() {
		// Redraws only when the layouter reports a change.
		if (layouter.animation(this)) {
			drawer.update();
		}
	}

	public Collection<NvNode> getNodes() {
		return nodes.values();
	}

	public Iterator<NvNode> nodeIterator() {
		return nodes.values().iterator();
	}

	public int nodeNumbers() {
		return nodes.values().size();
	}

	public void setFocus(NvNode node) {
		focus = node;

		// make sure an image to be generated
		if (node.renderingMode != 1)
			startFetchingThumbnail(node);

		node.changed = true;

		drawer.setTitle("nvj - " + node.getLabel(0));
		// The lift slider runs opposite to doi: doi 0 sets it to 5, and doi 5 sets it to 0.
		drawer.setSliderLift(5 - node.doi);
	}

	public NvNode getFocus() {
		return focus;
	}

	public abstract void startScanningLinks(NvNode node);

	public abstract void startFetchingThumbnail(NvNode node);

	/** increase DOI value and expand links */
	public void liftUp(NvNode node) {
		liftUp(node, node.doi + 1);
		layout();
		drawer.update();
	}

	public void liftUp(NvNode node, int lift) {
		node.doi = lift;
		for (NvLink link :node.getLinks()) {
			NvNode peer = link.getDest();
			// A peer below lift - 1 is raised to it and recurses. For example, liftUp(A, 3) gives
			// A 3, its peers at least 2 and theirs at least 1. Each call strictly raises a doi, so
			// the recursion ends.
			if (peer.doi < lift - 1)
				liftUp(peer, lift - 1);
		}
	}

	/** decrease DOI value */
	public void liftDown(NvNode node) {
		liftDown(node, node.doi - 1);
		layout();
		drawer.update();
	}

	public void liftDown(NvNode node, int lift) {
		// Negative targets are ignored, so doi never drops below 0 here.
		if (lift < 0)
			return;

		node.doi = lift;

		for (NvLink link : node.getLinks()) {
			NvNode peer = link.getDest();
			// A peer above the new level drops to that same level, not one below. For example,
			// liftDown(A, 1) sets A and a peer at 3 to 1, while peers at 0 stay.
			if (peer.doi > 0 && // already minimized
					peer.doi > lift) {
				liftDown(peer, lift);
			}
		}
	}

	public void liftDownAll() {
		// Resets every node in one pass, with no recursion.
		for (NvNode v : getNodes())
			v.doi = 0;
		layout();
		drawer.update();
	}
}
