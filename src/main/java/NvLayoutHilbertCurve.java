/*
 * Places the chart's nodes along a Hilbert curve over a square grid of cells whose top-left corner
 * sits at (-dimension/2, dimension/2). layout sorts the nodes with the chart's comparator, sizes
 * the grid and spacing, then starts the recursion; hilcurve walks the curve by moving the shared
 * x, y cursor and counting visited cells in L, and assigns the next node from the shared iterator
 * whenever enough cells have passed, stopping once no node is left.
 */
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class NvLayoutHilbertCurve extends NvLayout {
    private final int RUL = 0;
    private final int DLU = 1;
    private final int LDR = 2;
    private final int URD = 3;
    private int x, y, L;
    private float spacing;
    private int count;
    private NvNode nextNode;
    private Iterator<NvNode> iter;
    private SortedSet<NvNode> set = null;

	@Override
	public int layout(NvChart c) {
		int n = c.nodeNumbers();
		if(n == 0)
			return 1;
		// The level is the smallest with 4^level ≥ n, but at least 4; for n = 100 it is 4, giving
		// a 16 by 16 grid.
		int level = (int)Math.ceil(Math.log(n) / Math.log(4));
		level = Math.max(level, 4);
		dimension = (1 << level);
		// Nodes are spread evenly along the curve: with 100 nodes on 16 by 16 cells the spacing is
		// 257 / 100 = 2.57, so nodes land at cell steps 1, 3, 6, and so on.
		spacing = (float) (dimension * dimension + 1) / n;
	    this.x = - dimension / 2;
	    this.y = + dimension / 2;
	    this.L = 0;
	
	    if(set == null)
	    	set = new TreeSet<NvNode>(c.comparator);
	    // The sorted set is rebuilt each time, as nodes and their sort keys may change between
	    // layouts.
	    set.clear();
	    iter = c.getNodes().iterator();
	    while(iter.hasNext()) {
	    	NvNode p = iter.next();
	    	set.add(p);
	    }
		
	    iter = set.iterator();
	    nextNode = iter.next();
	    count = 0;
		hilcurve(RUL, level);
		return dimension;
	}
	
	private void hilcurve(int dir, int level) {
		if(nextNode == null) return;
		if(level == 0) {
	        L++;
	        if(L >= count * spacing) {
	        	count++;
		        nextNode.xTarget = x;
		        nextNode.yTarget = y;
		        // The height comes from doi scaled by dimension / 5.
		        nextNode.zTarget = nextNode.z = nextNode.doi * dimension / 5F;
		        nextNode = iter.hasNext() ? iter.next() : null;
	        }
		    return;
	    }
	
	    switch(dir) {
	        case RUL:
	        	//x || x || x -->
		        hilcurve(URD, level - 1);
		        x++;
		        hilcurve(RUL, level - 1);
		        y--;
		        hilcurve(RUL, level - 1);
		        x--;
		        hilcurve(DLU, level - 1);
	            break;
	        case DLU:
		        //| y
		        //==^
	        	hilcurve(LDR, level - 1);	
		        y++;
		        hilcurve(DLU, level - 1);
		        x--;
		        hilcurve(DLU, level - 1);	
		        y--;
		        hilcurve(RUL, level - 1);
	            break;
	        case LDR:
	        	//   x
		        //<== ||
		        hilcurve(DLU, level - 1);
		        x--;
		        hilcurve(LDR, level - 1);
		        y++;
		        hilcurve(LDR, level - 1);
		        x++;
		        hilcurve(URD, level - 1);
	            break;
	        case URD:
		        //==v
		        // | y
	        	hilcurve(RUL, level - 1);	
		        y--;
		        hilcurve(URD, level - 1);	
		        x++;
		        hilcurve(URD, level - 1);	
		        y++;
		        hilcurve(LDR, level - 1);	
	            break;
	    }
	}
}
