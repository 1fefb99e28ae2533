/**
 * Starts the chart for a Mixi member.
 * Arguments: email password member-id drawer(j2d|j3d|jogl) layout(spring|fr|hilbert)
 */
public class MixiChartMain {
	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: MixiChartMain email password member-id j2d|j3d|jogl spring|fr|hilbert");
			System.exit(1);
		}

		NvLayout layout;
		if (args[4].equals("fr"))
			layout = new NvLayoutSpringFR();
		else if (args[4].equals("hilbert"))
			layout = new NvLayoutHilbertCurve();
		else
			layout = new NvLayoutSpring();

		MixiChart chart = new MixiChart(layout, args[0], args[1]);

		NvDrawer drawer;
		if (args[3].equals("j3d"))
			drawer = new NvDrawerJ3D(chart, 64, 32);
		else if (args[3].equals("jogl"))
			drawer = new NvDrawerJogl(chart, 64, 32);
		else
			drawer = new NvDrawerJ2D(chart, 64, 32);

		chart.setDrawer(drawer);
		drawer.initDrawer();
		// the frame is shown before the sliders are added: lay it out again so they appear
		drawer.frame.validate();

		Integer id = Integer.valueOf(args[2]);
		NvNode node = chart.addNode(id, id.toString());
		// lay out and draw the member's node before its friends arrive
		chart.layout();
		chart.startScanningLinks(node);
	}
}
