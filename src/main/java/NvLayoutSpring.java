/**
 * Computes one step of a spring layout and stores it as target positions that the base animation
 * moves nodes toward. Forces accumulate only on the node being visited: along each incoming link
 * it is pushed from the source when closer than 1, pulled weakly toward it beyond that and harder
 * beyond the link length, and every other node repels it with strength 0.1 / d². Pairs closer than
 * 0.1 apart are split by relocating one near the other; animation reruns layout when iter is a
 * multiple of ten.
 */
public class NvLayoutSpring extends NvLayout {

	int iter = 0;

	/* Layout all nodes of the specified chart to the pseudo-3D cube space. */
	@Override
	public int layout(NvChart c) {
		dimension = Math.max(4 * 4, (int) (Math.sqrt(c.nodeNumbers()) * 1.5));
	    double L1 = 1;
	    double k1 = 0.1;
	    double k2 = 0.02;
	    double g = 0.1;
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
    	        // The link length grows with both nodes' link counts: with 4 and 9 links it is 2 +
    	        // 3 = 5.
    	        double L2 = Math.ceil(Math.sqrt(v1.linkNumbers())) + Math.ceil(Math.sqrt(v2.linkNumbers()));
    	        double dx =  v1.x - v2.x;
    	        double dy =  v1.y - v2.y;
    	        double d2 = dx * dx + dy * dy;
    	        if(d2 < 0.01)
    	        	locateNewNode(v2, v1);
    	        else {
    	        	double d = Math.sqrt(d2);
    	        	if(d < L1) {
       	                v1.fx += k1 * (L1 - d) * (dx / d);
    	                v1.fy += k1 * (L1 - d) * (dy / d);
    	        	}
    	        	else {
        	        	v1.fx += k2 * (L1 - d) * (dx / d);
        	        	v1.fy += k2 * (L1 - d) * (dy / d);
    	        		// For d = 3 and link length 2 the pull is 0.02·(1−3) + 0.1·(2−3) = −0.14
    	        		// along the unit vector away from the source.
    	        		if(d > L2) {
    	            		v1.fx += k1 * (L2 - d) * (dx / d);
    	            		v1.fy += k1 * (L2 - d) * (dy / d);
    	        		}
    	        	}
    	        } 
        	}	        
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
    	        	v1.fx += g / d2 * (dx / d);
    	        	v1.fy += g / d2 * (dy / d);
    	        }
            }	        
        }

        for(final NvNode v1 : c.getNodes()) {
            // Subtracting the mean position recentres the whole layout on the origin at every
            // step.
            v1.xTarget = (float) (v1.x + v1.fx - gx / c.nodeNumbers());
            v1.yTarget = (float) (v1.y + v1.fy - gy / c.nodeNumbers());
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
