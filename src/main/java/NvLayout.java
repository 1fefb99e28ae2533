/**
 * Layouts set target positions, and animation eases current positions toward them. dimension is
 * the side length of the layout space.
 */
public abstract class NvLayout {
	protected int dimension = 16;

	/* Layout all nodes of the specified chart to the pseudo-3D cube space. */
	public abstract int layout(NvChart c);

	/* Locate a node nearby the parent node when it becomes visible first.  */
	public void locateNewNode(NvNode target, NvNode parent) {
        double theta = Math.PI * 2 * Math.random();
        // A new node is placed on a circle of radius dimension/20 around its parent, 0.8 for 16.
        // It starts at its target, so it does not animate.
        double r = dimension / 20F;
        target.x = (target.xTarget = parent.x + (float)(r * Math.cos(theta)));
        target.y = (target.yTarget = parent.y + (float)(r * Math.sin(theta)));
	}

	/* Animate all nodes to target position. */
    public boolean animation(final NvChart c) {
    	boolean changed = false;
    	for(final NvNode p : c.getNodes()) {
    		float dx = p.xTarget - p.x;
            if(dx != 0) {
                // Each step covers dimension/100 of the remaining gap and snaps below that gap.
                // For 16 that is 16% per step, snapping under 0.16. Returns true while anything
                // moved.
                if((Math.abs(dx)) < dimension / 100F)
                	p.x = p.xTarget;
        		else
        			p.x += (dx * dimension / 100F);
               	changed = true;
            }
    		float dy = p.yTarget - p.y;
            if(dy != 0) {
                if((Math.abs(dy)) < dimension / 100F)
                	p.y = p.yTarget;
        		else
        			p.y += (dy * dimension / 100F);
               	changed = true;
            }
    	}
    	return changed;
    }
}
