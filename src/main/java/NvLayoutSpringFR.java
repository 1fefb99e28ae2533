/**
 * Computes one step of a force-directed layout and stores it as target positions for the base
 * animation. For each incoming link the node is attracted to the link's source with strength d² /
 * k, and the source is attracted back at a tenth of that, divided by one plus its own incoming
 * link count; every pair of nodes repels with k / d², where k = √2. Nodes closer than 0.1 are
 * relocated, and each target is the position plus a tenth of the force minus the mean position.
 */
public class NvLayoutSpringFR extends NvLayout {

	int iter = 0;

	/* Layout all nodes of the specified chart to the pseudo-3D cube space. */
	@Override
	public int layout(NvChart c) {
		dimension = Math.max(4 * 4, (int) (Math.sqrt(c.nodeNumbers()) * 1.5));
	    double k2 = 2;
	    double k = Math.sqrt(k2);
	    float gx = 0, gy = 0;
	    for(final NvNode v1 : c.getNodes()) {
	    	gx += v1.x;
	    	gy += v1.y;
            v1.fy = 0;
            v1.fx = 0;
        }

   	    for(final NvNode v1 : c.getNodes()) {
        	for(final NvLink lk : v1.getRevLinks()) {
    	        final NvNode v2 = lk.getSource();
    	        if(v1 == v2)
    	        	continue;		// self link
    	        double dx =  v1.x - v2.x;
    	        double dy =  v1.y - v2.y;
    	        double d2 = dx * dx + dy * dy;
    	        if(d2 < 0.01)
    	        	locateNewNode(v2, v1);
    	        else {
    	        	double d = Math.sqrt(d2);
    	        	double L = Math.ceil(Math.sqrt(v1.linkNumbers())) + Math.ceil(Math.sqrt(v2.linkNumbers()));
    	        	// The divisor grows with incoming links: two nodes with 4 links each give L =
    	        	// 2 + 2 = 4, and 3 incoming links on v1 make it 16.
    	        	L = L * (1 + v1.revLinkNumbers());
   	                v1.fx -= d2 / k * (dx / d) / L;
    	            v1.fy -= d2 / k * (dy / d) / L;
   	                v2.fx += d2 / k * (dx / d) / L / (1 + v2.revLinkNumbers()) * 0.1;
    	            v2.fy += d2 / k * (dy / d) / L / (1 + v2.revLinkNumbers()) * 0.1;
    	        } 
        	}	        
        }

   	    for(final NvNode v1 : c.getNodes()) {
        	for(final NvNode v2 : c.getNodes()) {
    	        if(v1 == v2)
    	        	continue;
    	        double dx =  v1.x - v2.x;
    	        double dy =  v1.y - v2.y;
    	        double d2 = dx * dx + dy * dy;
    	        if(d2 < 0.01)
    	        	locateNewNode(v2, v1);
    	        else {
        	        double d = Math.sqrt(d2);
    	        	v1.fx += k / d2 * (dx / d);
    	        	v1.fy += k / d2 * (dy / d);
    	        }
            }	        
        }

        for(final NvNode v1 : c.getNodes()) {
            v1.xTarget = (float) (v1.x + v1.fx / 10 - gx / c.nodeNumbers());
            v1.yTarget = (float) (v1.y + v1.fy / 10 - gy / c.nodeNumbers());
            v1.zTarget = v1.z = v1.doi * dimension / 5F;
        }
	    
		return dimension;
	}

	/* Animate all nodes to target position. */
    @Override
    public boolean animation(final NvChart c) {
    	if(iter % 10 == 0)
    		layout(c);
    	return super.animation(c);
    }
}
