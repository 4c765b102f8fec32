/*
 * Tests SvgParserUtils on the picture JSON format. Version 1 pictures are solid-filled polygons,
 * and version 2 adds linear and radial gradients and circles. Each test pushes shapes through a
 * matrix that doubles coordinates and shifts x by 10, then checks the mapped paths, label points,
 * line lists and gradients. The tests also check the accepted box-size forms and their fallback,
 * reject broken input with JSONException, and parse every picture that the bundled configs name.
 */
package com.zaldelia.svg.factory.utils.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgParserUtilsTest {
    /**
     * Relative to the module folder that the tests run from.
     */
    private static final String ASSETS = "src/main/assets/";

    /**
     * Maps (x, y) to (2x+10, 2y); for example (30, 0) becomes (70, 0).
     */
    private static Matrix scale2() {
        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        matrix.postTranslate(10, 0);
        return matrix;
    }

    @Test
    public void version1GivesClosedPolygonsInPositionOrder() throws JSONException {
        // Two triangles. The first has no type and no n; the second is typed "xpg" with n "7".
        String svg = "[{\"d\":[0,0,30,0,0,30],\"f\":\"#FF0000\"},"
                + "{\"t\":\"xpg\",\"d\":[30,0,30,30,0,30],\"f\":\"#00FF00\",\"n\":\"7\"}]";
        Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(1, svg, scale2());

        // Keys come back in position order.
        assertEquals(List.of(0, 1), new ArrayList<>(map.keySet()));
        SvgPolygonBean first = (SvgPolygonBean) map.get(0);
        assertEquals(0, first.getPosition());
        // Without an n, the first shape gets the tip "1".
        assertEquals("1", first.getTip());
        assertEquals("7", map.get(1).getTip());
        assertEquals(Color.RED, first.getBaseGradient().getDefaultColor());
        // Mode 0 is a solid colour.
        assertEquals(0, first.getBaseGradient().getMode());
        assertTrue(new PathMeasure(first.getPath(), false).isClosed());
        RectF bounds = new RectF();
        first.getPath().computeBounds(bounds, true);
        // The vertices (0,0), (30,0) and (0,30) map to (10,0), (70,0) and (10,60), which gives
        // these bounds.
        assertEquals(new RectF(10, 0, 70, 60), bounds);
        // Label at the centroid (10,10), mapped; the width stays in box units: √2 × the
        // distance to the hypotenuse (10/√2).
        assertEquals(30f, first.getGCenterPoint().x, 1e-3);
        assertEquals(20f, first.getGCenterPoint().y, 1e-3);
        assertEquals(10f, first.getTextMaxWidth(), 1e-3);
        // The line points are the mapped vertices in order, x then y.
        assertArrayEquals(new float[]{10, 0, 70, 0, 10, 60}, first.getLinePoints(), 1e-3f);
        List<PointLine> lines = first.getLineList();
        assertEquals(3, lines.size());
        // Three edges for three vertices, and the last edge ends where the first begins, so the
        // ring is closed.
        assertEquals(lines.get(0).point1, lines.get(2).point2);
    }

    @Test
    public void version2MapsGradientsAndCircles() throws JSONException {
        // The linear fill runs from (0,0) to (0,40). The circle has d = [cx, cy, r] = [20, 20, 10]
        // and a three-stop radial fill.
        String svg = "[{\"d\":[0,0,40,0,0,40],\"f\":{\"type\":\"linear\",\"x1\":0,\"y1\":0,\"x2\":0,\"y2\":40,"
                + "\"stops\":[[\"#000000\",0],[\"#FFFFFF\",1]]}},"
                + "{\"t\":\"xc\",\"d\":[20,20,10],\"f\":{\"type\":\"radial\",\"cx\":20,\"cy\":20,\"r\":10,"
                + "\"stops\":[[\"#FFFF00\",0],[\"#FF0000\",0.5],[\"#0000FF\",1]]}}]";
        Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(2, svg, scale2());

        LinearColor linear = (LinearColor) map.get(0).getBaseGradient();
        assertEquals(1, linear.getMode());
        // The end point (0,40) maps to (10,80).
        assertEquals(10f, linear.mEndPoint.x, 1e-3);
        assertEquals(80f, linear.mEndPoint.y, 1e-3);
        assertArrayEquals(new int[]{Color.BLACK, Color.WHITE}, linear.mColors);

        SvgBaseBean circle = map.get(1);
        assertEquals("xc", circle.getSvgType());
        assertFalse(circle instanceof SvgPolygonBean);
        RadialColor radial = (RadialColor) circle.getBaseGradient();
        assertEquals(2, radial.getMode());
        // The centre x of 20 maps to 50, and the radius of 10 is doubled to 20.
        assertEquals(50f, radial.mOutPoint.x, 1e-3);
        assertEquals(20f, radial.mRadius, 1e-3);
        assertArrayEquals(new float[]{0, 0.5f, 1}, radial.mPositions, 1e-6f);
        assertEquals(50f, circle.getGCenterPoint().x, 1e-3);
        // The label width stays in box units: radius 10 × √2, the side of the square inside the
        // circle.
        assertEquals(10 * Math.sqrt(2), circle.getTextMaxWidth(), 1e-3);
        RectF bounds = new RectF();
        circle.getPath().computeBounds(bounds, true);
        // The circle spans 10..30 on each axis, which maps to x 30..70 and y 20..60.
        assertEquals(new RectF(30, 20, 70, 60), bounds);
    }

    @Test
    public void boxSizeForms() {
        float[] expected = {300, 200};
        // Brackets, commas, spaces, a four-number view box with the size last, and padding with
        // decimals all give 300 × 200.
        for (String form : new String[]{"[300,200]", "300,200", "300 200", "0 0 300 200", " [300, 200.0] "}) {
            assertArrayEquals(form, expected, SvgParserUtils.jsonToBoxSize(form, 500, 500), 0);
        }
        // Empty, object, one number, a zero width, text and null all fall back to the given
        // defaults, here 500 × 400.
        for (String bad : new String[]{"", "{}", "[300]", "[0,200]", "a,b", null}) {
            assertArrayEquals(String.valueOf(bad), new float[]{500, 400}, SvgParserUtils.jsonToBoxSize(bad, 500, 400), 0);
        }
    }

    @Test
    public void brokenPicturesThrowJsonException() {
        String[] broken = {
                "not json",
                "[{\"d\":[0,0,1,0],\"f\":\"#FF0000\"}]",                       // two points
                "[{\"d\":[0,0,1,0,0,1],\"f\":\"red-ish\"}]",                   // bad colour
                "[{\"d\":[0,0,1,0,0,1],\"f\":\"#FF0000\",\"n\":\"1a\"}]",       // tip not digits
                "[{\"d\":[0,0,1,0,0,1]}]",                                     // no fill
                "[{\"t\":\"xc\",\"d\":[5,5,2],\"f\":\"#FF0000\"}]",            // circle in version 1
                "[{\"d\":[0,0,1,0,0,1],\"f\":{\"type\":\"linear\",\"x1\":0,\"y1\":0,\"x2\":1,\"y2\":1,"
                        + "\"stops\":[[\"#FF0000\",0]]}}]",                       // one stop
        };
        for (String svg : broken) {
            try {
                // Version 1 is used, so the circle entry also counts as broken.
                SvgParserUtils.parserSvg(1, svg, new Matrix());
                fail(svg);
            } catch (JSONException expected) {
            }
        }
    }

    /**
     * Every bundled picture named by the configs parses in the version its file gives.
     */
    @Test
    public void bundledPicturesParse() throws Exception {
        // A fixed picture plus every picture named in the two bundled configs.
        List<String> files = new ArrayList<>(List.of("data/timage.svg"));
        JSONArray extras = new JSONObject(read("low_res_local.config")).getJSONArray("extras");
        for (int i = 0; i < extras.length(); i++) {
            files.add("game_res/" + extras.getJSONObject(i).getString("name"));
            // Each local extra must also have its preview image bundled.
            assertTrue(new File(ASSETS + "game_res_png/" + extras.getJSONObject(i).getString("img")).isFile());
        }
        JSONArray rota = new JSONObject(read("rota_res_location.config")).getJSONArray("extras");
        for (int i = 0; i < rota.length(); i++) files.add("rota/" + rota.getJSONObject(i).getString("name"));

        for (String file : files) {
            JSONObject json = new JSONObject(read(file));
            // Each file holds its own version, its shape list as a string, and a box size.
            Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(json.getInt("version"), json.getString("svg"), new Matrix());
            // At least four shapes, so a file that parses almost empty still fails.
            assertTrue(file, map.size() >= 4);
            // Defaults of 0 mean a box size that fails to parse shows up as 0 × 0, not 512 × 512.
            assertArrayEquals(file, new float[]{512, 512}, SvgParserUtils.jsonToBoxSize(json.getString("boxSize"), 0, 0), 0);
        }
    }

    private static String read(String asset) throws Exception {
        return new String(Files.readAllBytes(new File(ASSETS + asset).toPath()), StandardCharsets.UTF_8);
    }
}
