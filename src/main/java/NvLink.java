/**
 * Holds a directed, labelled edge from a source node to a destination node, taking its chart from
 * the source; toString renders "[Link] label: sourceId -> destId", and renderingCache starts
 * empty.
 */
public abstract class NvLink {
	protected NvChart chart;
	protected NvNode source, dest;
	protected String label;
	protected Object renderingCache = null;	

	public NvLink(final NvNode source, final NvNode dest, final String label) {
		this.chart = source.getChart();
		this.source = source;
		this.dest = dest;
		this.label = label;
	}

	public NvChart getChart() {
		return chart;
	}

	public NvNode getDest() {
		return dest;
	}

	public NvNode getSource() {
		return source;
	}

	public String getLabel() {
		return this.label;
	}
	
	public void setLabel(final String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[Link] ");
		buf.append(getLabel());
		buf.append(": ");
		buf.append(source.getId());
		buf.append(" -> ");
		buf.append(dest.getId());
		return buf.toString();
	}
}
