package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the picture files ("SVG-JSON"): {"version": 1|2, "boxSize": [W,H], "svg": [piece, …]}.
 * "svg" is the array or a string holding it; "boxSize" may also be "W,H", "W H" or "0 0 W H".
 * A piece's position is its index in the array. Piece keys, coordinates in box units:
 * <ul>
 * <li>"t": "" or "xpg" polygon (default), "xc" circle (version 2 only);</li>
 * <li>"d": polygon [x0,y0,x1,y1,…] with at least 3 points, circle [cx,cy,r];</li>
 * <li>"f": "#RRGGBB", or {"type":"linear","x1","y1","x2","y2","stops":[["#RRGGBB",offset],…]}
 * or {"type":"radial","cx","cy","r","stops":[…]} with at least 2 stops;</li>
 * <li>"n": the tip, digits only (default position + 1);</li>
 * <li>"c": [x,y] label centre (default polygon centroid, circle centre);</li>
 * <li>"w": the label's max width (default √2 × the distance from "c" to the nearest edge).</li>
 * </ul>
 */
public class SvgParserUtils {

    private static final String TYPE_POLYGON = "xpg";
    private static final String TYPE_CIRCLE = "xc";
    private static final float SQRT_2 = (float) Math.sqrt(2);

    /**
     * @return {W, H} of the box, or {defWidth, defHeight} when the text gives no positive size.
     */
    public static float[] jsonToBoxSize(String boxSize, float defWidth, float defHeight) {
        if (boxSize != null) {
            String[] parts = boxSize.replace('[', ' ').replace(']', ' ').trim().split("[,\\s]+");
            if (parts.length == 2 || parts.length == 4) {
                try {
                    float width = Float.parseFloat(parts[parts.length - 2]);
                    float height = Float.parseFloat(parts[parts.length - 1]);
                    if (width > 0 && height > 0) return new float[]{width, height};
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new float[]{defWidth, defHeight};
    }

    /**
     * @param matrix maps box units to the caller's space: paths, centres, outline points and
     *               gradient geometry are mapped, textMaxWidth is not.
     * @return pieces keyed by position 0…N-1, in order (a mutable map).
     * @throws JSONException when the text or any piece is malformed, or version 1 holds a
     *                       non-polygon piece.
     */
    public static Map<Integer, SvgBaseBean> parserSvg(int version, String svg, Matrix matrix) throws JSONException {
        JSONArray pieces = new JSONArray(svg);
        Map<Integer, SvgBaseBean> map = new LinkedHashMap<>();
        for (int i = 0; i < pieces.length(); i++) {
            JSONObject piece = pieces.getJSONObject(i);
            String type = piece.optString("t", "");
            boolean polygon = type.isEmpty() || TYPE_POLYGON.equals(type);
            if (!polygon && !(TYPE_CIRCLE.equals(type) && version != 1)) {
                throw new JSONException("piece " + i + ": type \"" + type + "\" in version " + version);
            }
            String tip = piece.optString("n", String.valueOf(i + 1));
            if (!tip.matches("[0-9]+")) throw new JSONException("piece " + i + ": tip " + tip);
            float[] d = toFloats(piece.getJSONArray("d"));
            BaseGradient fill = parseFill(piece.get("f"), matrix);

            Path path = new Path();
            float[] centre;
            float maxWidth;
            if (polygon) {
                if (d.length < 6 || d.length % 2 != 0) throw new JSONException("piece " + i + ": polygon " + d.length);
                path.moveTo(d[0], d[1]);
                for (int j = 2; j < d.length; j += 2) path.lineTo(d[j], d[j + 1]);
                centre = piece.has("c") ? toFloats(piece.getJSONArray("c")) : centroid(d);
                maxWidth = SQRT_2 * nearestEdge(d, centre[0], centre[1]);
            } else {
                if (d.length != 3 || d[2] <= 0) throw new JSONException("piece " + i + ": circle");
                path.addCircle(d[0], d[1], d[2], Path.Direction.CW);
                centre = piece.has("c") ? toFloats(piece.getJSONArray("c")) : new float[]{d[0], d[1]};
                maxWidth = SQRT_2 * (d[2] - (float) Math.hypot(centre[0] - d[0], centre[1] - d[1]));
            }
            path.close();
            path.transform(matrix);
            if (piece.has("w")) maxWidth = (float) piece.getDouble("w");
            matrix.mapPoints(centre);
            PointF centrePoint = new PointF(centre[0], centre[1]);

            SvgBaseBean bean;
            if (polygon) {
                float[] points = new float[d.length];
                matrix.mapPoints(points, d);
                bean = new SvgPolygonBean(i, type, path, fill, centrePoint, tip, maxWidth, points);
            } else {
                bean = new SvgBaseBean(i, type, path, fill, centrePoint, tip, maxWidth);
            }
            map.put(i, bean);
        }
        return map;
    }

    private static BaseGradient parseFill(Object fill, Matrix matrix) throws JSONException {
        try {
            if (!(fill instanceof JSONObject)) return new BaseGradient(Color.parseColor(fill.toString()));
            JSONObject gradient = (JSONObject) fill;
            JSONArray stops = gradient.getJSONArray("stops");
            if (stops.length() < 2) throw new JSONException("gradient needs 2 stops");
            int[] colors = new int[stops.length()];
            float[] offsets = new float[stops.length()];
            for (int i = 0; i < colors.length; i++) {
                JSONArray stop = stops.getJSONArray(i);
                colors[i] = Color.parseColor(stop.getString(0));
                offsets[i] = (float) stop.getDouble(1);
            }
            String type = gradient.getString("type");
            if ("linear".equals(type)) {
                float[] points = {(float) gradient.getDouble("x1"), (float) gradient.getDouble("y1"),
                        (float) gradient.getDouble("x2"), (float) gradient.getDouble("y2")};
                matrix.mapPoints(points);
                return new LinearColor(new PointF(points[0], points[1]), new PointF(points[2], points[3]), colors, offsets);
            } else if ("radial".equals(type)) {
                float[] centre = {(float) gradient.getDouble("cx"), (float) gradient.getDouble("cy")};
                matrix.mapPoints(centre);
                return new RadialColor(new PointF(centre[0], centre[1]),
                        matrix.mapRadius((float) gradient.getDouble("r")), colors, offsets);
            }
            throw new JSONException("gradient type " + type);
        } catch (IllegalArgumentException e) {
            throw new JSONException("fill " + fill + ": " + e.getMessage());
        }
    }

    private static float[] toFloats(JSONArray array) throws JSONException {
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = (float) array.getDouble(i);
        return values;
    }

    /**
     * Area centroid of the polygon; the mean of the vertices when the area is zero.
     */
    private static float[] centroid(float[] d) {
        double area = 0, cx = 0, cy = 0, sx = 0, sy = 0;
        int n = d.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double cross = d[2 * i] * d[2 * j + 1] - d[2 * j] * d[2 * i + 1];
            area += cross;
            cx += (d[2 * i] + d[2 * j]) * cross;
            cy += (d[2 * i + 1] + d[2 * j + 1]) * cross;
            sx += d[2 * i];
            sy += d[2 * i + 1];
        }
        if (Math.abs(area) < 1e-6) return new float[]{(float) (sx / n), (float) (sy / n)};
        return new float[]{(float) (cx / (3 * area)), (float) (cy / (3 * area))};
    }

    private static float nearestEdge(float[] d, float x, float y) {
        double min = Double.MAX_VALUE;
        int n = d.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double ax = d[2 * i], ay = d[2 * i + 1], dx = d[2 * j] - ax, dy = d[2 * j + 1] - ay;
            double lengthSq = dx * dx + dy * dy;
            double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / lengthSq));
            min = Math.min(min, Math.hypot(x - ax - t * dx, y - ay - t * dy));
        }
        return (float) min;
    }
}
