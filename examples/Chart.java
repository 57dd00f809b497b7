/*
 * The charts library's example: measures a result set, sets the chart's settings and draws
 * it as SVG.  From the project's root, after building:
 *
 *   java -cp target/classes examples/Chart.java examples/sales.xml sales.svg [type] [style]
 *
 * type is column, bar, line or pie; style is normal, stacked or percent (pie: normal,
 * extract or exploded).
 */
import java.io.File;

import com.bramemex.svg.charts.Grapher;
import com.bramemex.svg.charts.MetaData.MetaData;

public class Chart {
  public static void main(String[] args) throws Exception {
    MetaData meta = new MetaData(new File(args[0]));
    meta.SetType(args.length > 2 ? args[2] : "column");
    meta.SetStyle(args.length > 3 ? args[3] : "normal");
    meta.SetTitle("Sales by quarter");
    meta.SetImageWidth(480);
    meta.SetImageHeight(320);
    meta.Yaxis.SetLabel("Units");
    meta.Yaxis.EnableGrid();
    System.out.println(meta.toXML());
    new Grapher("src/main/resources").MakeGraph(meta, args[0], args[1]);
  }
}
