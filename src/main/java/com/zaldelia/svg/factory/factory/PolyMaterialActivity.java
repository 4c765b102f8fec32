/*
 * Runs batch jobs over SVG files stored on external storage, one job per button. onClick reads the
 * folder path from a text field, plus width, height or a count where a job needs one, and turns
 * the path into an absolute one. It then shows the busy view and starts the job on a background
 * thread. Most jobs walk the folder tree and start one worker thread per unprocessed .svg file.
 * The shared LOCK counter caps these workers at four and tells checkDone when the last one has
 * finished, so the busy view can be hidden. Results go into output folders such as svg-json,
 * great-svg and bad-svg beside each source file's folder. Files whose output already exists are
 * skipped, so a job that is run again picks up where it stopped.
 */
package com.zaldelia.svg.factory.factory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.svg.factory.R;
import com.zaldelia.svg.factory.constant.GameConstants;
import com.zaldelia.svg.factory.factory.svg.SimpleParserSvg;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.CalUtil;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.zaldelia.svg.factory.utils.svg.NoPaintUtilKt;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.svg.factory.utils.svg.paint.PaintSvgParerUtil;
import com.zaldelia.svg.factory.utils.svg.paint.StreamParerUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PermissionUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ThumbnailUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;

import org.json.JSONObject;

public class PolyMaterialActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Names of output folders. Each per-file job builds the folder from the source file's own
     * relative folder, so outputs sit in a subfolder next to the input rather than under the
     * chosen root. The exception is SVG_COUNTFILE_NAME, which setPathCountToFileName puts directly
     * under the root. These names are also passed to the tree walks as extra arguments.
     */
    private static final String SVG_GREAT_FILE_NAME = "great-svg";
    private static final String SVG_COUNTFILE_NAME = "svg-count";
    private static final String SVG_PAINT_FILE_NAME = "svg-paint";
    private static final String SVG_JSON_FILE_NAME = "svg-json";
    private static final String SVG_BAD_FILE_NAME = "bad-svg";
    /**
     * The leading space is part of the value, and it is used exactly as written both for the
     * output folder path and as a walk argument.
     */
    private static final String SVG_OVERLAP = " overlap-svg";
    private static final String SRC_IMAGE_DIR = "image";
    private static final float DISTANCE = 0.5f;
    /**
     * Subfolders that fixNoPaintColorNumber creates directly under the chosen folder: one for
     * fixed output and one for temporary unpacked data.
     */
    private static final String NO_PAINT_FIX = "fix";
    private static final String NO_PAINT_UN_ZIP = "un_zip";
    private EditText mEtWidth;
    private EditText mEtHeight;
    private EditText mEtFlag;
    private Context mContext;
    private EditText mEtPath;
    /**
     * Busy overlay. onClick makes it visible before starting a job, and checkDone hides it once no
     * workers remain. While it is visible, onKeyDown swallows every key.
     */
    private View view;
    /**
     * Number of per-file worker threads still running. Only a job's walker thread increments it,
     * always before starting the worker. Each worker decrements it when done. isLock makes the
     * walker wait while the count is four or more, and checkDone only finishes the job when the
     * count is zero.
     */
    private final AtomicInteger LOCK = new AtomicInteger();

    /**
     * Joins the collected error messages, adding a blank line after each one. For example, ["a",
     * "b"] becomes "a\n\nb\n\n". An empty list gives an empty string, and that string is what then
     * gets written to the .log file.
     */
    private String getErrContent(List<String> errLog) {
        StringBuilder sb = new StringBuilder();
        for (String s : errLog) {
            sb.append(s).append("\n\n");
        }
        return sb.toString();
    }

    /**
     * Returning true consumes the key, Back included, so the user cannot leave the screen while a
     * job is running. Once checkDone hides the view, keys are handled normally again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (view.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order matters. The layout must be set before findView looks up its views, and
     * ScreenUtils must be initialised before any job reads the screen size. Storage read and write
     * permission is requested with request code 1000, because every job reads and writes under
     * external storage.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_lowpoly_material);
        ScreenUtils.init(this);
        findView();
        initData();
        initListener();
        PermissionUtil.checkPermission(mContext, 1000, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Binds the busy view and the four input fields: path, width, height, and a flag field.
     * Depending on the button, the flag field is read as an image-name prefix or as a maximum path
     * count.
     */
    private void findView() {
        view = findViewById(R.id.view);
        mEtPath = findViewById(R.id.ed);
        mEtWidth = findViewById(R.id.et_width);
        mEtHeight = findViewById(R.id.et_height);
        mEtFlag = findViewById(R.id.et_flag);
    }

    private void initData() {
    }

    /**
     * Registers this activity as the click handler for all ten job buttons. onClick tells them
     * apart by view id.
     */
    private void initListener() {
        findViewById(R.id.tv_svg_paint).setOnClickListener(this);
        findViewById(R.id.tv_stu).setOnClickListener(this);
        findViewById(R.id.tv_svg_json).setOnClickListener(this);
        findViewById(R.id.tv_svg_lopoly).setOnClickListener(this);
        findViewById(R.id.tv_svg_overlap).setOnClickListener(this);
        findViewById(R.id.tv_svg_stream).setOnClickListener(this);
        findViewById(R.id.tv_svg_inpoly).setOnClickListener(this);
        findViewById(R.id.tv_dot_json).setOnClickListener(this);
        findViewById(R.id.tv_dot_check).setOnClickListener(this);
        findViewById(R.id.tv_fix_no_paint).setOnClickListener(this);
    }

    /**
     * Every branch follows the same steps: read the path, resolve it against external storage,
     * show the busy view, start the job. The busy view is hidden later, on the UI thread, by
     * checkDone. An empty path produces a toast, except for tv_stu, which silently does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_stu) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String strWidth = mEtWidth.getText().toString();
                String strHeight = mEtHeight.getText().toString();
                int width;
                int height;
                try {
                    // Empty fields are turned into an exception so that missing values and
                    // non-numeric values land in the same catch and get the same toast. Because of
                    // trim(), " 800 " is accepted, while "800px" is rejected.
                    if (TextUtils.isEmpty(strWidth) || TextUtils.isEmpty(strHeight)) {
                        throw new Exception();
                    }
                    width = Integer.valueOf(strWidth.trim());
                    height = Integer.valueOf(strHeight.trim());
                } catch (Exception e) {
                    Toast.makeText(mContext, "请输入正确的宽高", Toast.LENGTH_LONG).show();
                    return;
                }
                path = getAbsFilePath(path);
                setAnimVis(true);
                // The flag text becomes the prefix of the generated image names. When it is empty,
                // the images get no prefix.
                modeCreateStuImage(path, mEtFlag.getText().toString(), width, height);
            }
        } else if (v.getId() == R.id.tv_svg_json) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                // Mode 2 is handed straight to the parser. The same value is used by the dot-JSON,
                // dot-check and inpoly buttons.
                createAndroidPolySvg(2, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_dot_json) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                createAndroidDotSvg(2, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_dot_check) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                checkDotSvg(2, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_svg_inpoly) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                // The inpoly button passes mode 2 and the lopoly button below passes mode 1. Both
                // run the same great-svg/bad-svg job.
                createPolySvg(2, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_svg_lopoly) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                createPolySvg(1, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_svg_paint) {
            String path = mEtPath.getText().toString();
            final String flag = mEtFlag.getText().toString();
            // The path and the count are both required. If only the count is missing, the user
            // still sees the folder-path toast.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(flag)) {
                int maxCount;
                try {
                    // Unlike width and height, this value is not trimmed, so " 50" fails to parse
                    // and shows the count toast.
                    maxCount = Integer.valueOf(flag);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "请输入正确的数量", Toast.LENGTH_LONG).show();
                    return;
                }
                path = getAbsFilePath(path);
                setAnimVis(true);
                // This job deletes source files in place. Nothing is copied first.
                deleteMoreThan(maxCount, path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_svg_stream) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                setPathCountToFileName(path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_svg_overlap) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                createRotaSvg(path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_fix_no_paint) {
            String path = mEtPath.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                path = getAbsFilePath(path);
                setAnimVis(true);
                fixNoPaintColorNumber(path);
            } else {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 解压并修复文件夹下的所有文件
     *
     * @param paintPath 文件夹路径
     */
    private void fixNoPaintColorNumber(String paintPath) {
        // Resets the progress counter so the log numbers restart for each run. Both working
        // folders are created before the walk starts, because every file is unpacked into and
        // written out of them.
        paintCount = 0;
        String fixDirPath = paintPath + File.separator + NO_PAINT_FIX;
        String unZipPath = paintPath + File.separator + NO_PAINT_UN_ZIP;
        FileUtils.createDirectory(fixDirPath);
        FileUtils.createDirectory(unZipPath);
        // Files are handled one after another on this single thread. LOCK is never touched here,
        // so the final checkDone sees zero and ends the job as soon as the walk returns.
        new Thread(() -> {
            FileUtils.recursiveFile(paintPath, (File itemFile) -> {
                String fileName = itemFile.getName();
                String unZipFileDirPath = unZipPath + File.separator + fileName;
                // Each file gets its own folder under un_zip, named after the file. It is filled
                // by unNoPaintFile, read by fix, which writes to fix/<name>, and then deleted.
                FileUtils.createDirectory(unZipFileDirPath);
                try {
                    NoPaintUtilKt.unNoPaintFile(fileName, itemFile.getPath(), unZipFileDirPath);
                    NoPaintUtilKt.fix(fileName, unZipFileDirPath, fixDirPath + File.separator + fileName);
                    FilesKt.deleteRecursively(new File(unZipFileDirPath));
                } catch (Exception e) {
                    // A failure in unpacking or fixing is logged and the walk moves on to the next
                    // file. The temporary folder for that file is left in place until the whole
                    // un_zip folder is removed after the walk.
                    LogUtils.err("Exception", itemFile.getName(), e.getMessage());
                }
                // Counts every file visited, including those that failed, so the final number is
                // files seen, not files fixed.
                LogUtils.err("paintCount", (++paintCount));
            }, NO_PAINT_FIX, NO_PAINT_UN_ZIP);
            // Removes everything left in the temporary folder, including folders from files that
            // failed, before the job is reported as done.
            FilesKt.deleteRecursively(new File(unZipPath));
            checkDone(paintPath);
        }).start();
    }

    /**
     * Progress counter for fixNoPaintColorNumber. It is only written from that job's walker thread
     * and is only used for logging.
     */
    int paintCount = 0;

    /**
     * 获取绝对路径
     *
     * @param inputPath 输入的相对路径
     * @return 外部存储下的绝对路径
     */
    private String getAbsFilePath(String inputPath) {
        return FilePathUtils.getExternalStorageDirectory(inputPath);
    }

    /**
     * 设置动画是否展示
     *
     * @param isShow
     */
    private void setAnimVis(boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取当前的相对路径
     *
     * @param curFilePath 绝对路径
     * @return 相对于root的文件夹相对路径
     */
    private String getParentDirPath(String curFilePath) {
        // 把/storage/emulated/0去除
        curFilePath = curFilePath.replace(Environment.getExternalStorageDirectory().getPath(), "");
        if (curFilePath.startsWith(File.separator)) {
            curFilePath = curFilePath.replaceFirst(File.separator, "");
        }
        return curFilePath;
    }

    /**
     * 转化 .svg 图片
     *
     * @param path
     */
    private void createAndroidPolySvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
                    String jsonSvgPath = parentDirPath + File.separator + file.getName();
                    // replace swaps every "svg" in the name, not only the extension. For example,
                    // "svgcat.svg" becomes "logcat.log".
                    String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
                    if (!new File(jsonSvgPath).exists() && !new File(errFilePath).exists()) {
                        // The counter is raised on the walker thread before the worker starts.
                        // This way isLock and any checkDone calls already count this worker, even
                        // if its thread has not yet begun to run.
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            createPolyJsonSvg(mode, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP);
            // Covers the case where no worker was started, for example an empty folder or a folder
            // where every file was already done. If workers are still running, LOCK is above zero
            // and this call does nothing; the last worker's own checkDone ends the job.
            checkDone(path);
        }).start();
    }

    /**
     * Checks again that neither output exists, then converts the file into svg-json. If the parser
     * returns false, the messages it collected in errLog are written to the .log file beside the
     * output. Every exception is caught here, so the calling worker always reaches its LOCK
     * decrement.
     */
    private void createPolyJsonSvg(int mode, String rootPath, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
            String svgJsonPath = parentDirPath + File.separator + file.getName();
            String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
            if (!new File(svgJsonPath).exists() && !new File(errFilePath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                boolean result = SvgParserUtils.createAndroidSvgToFile(mode, file.getPath(), svgJsonPath, errLog);
                if (!result) {
                    String errContent = getErrContent(errLog);
                    String writeLog = FileUtils.writeToFile(true, errFilePath, errContent);
                    LogUtils.err("错误日志输出结果:", writeLog, file.getName());
                } else {
                    LogUtils.err("result", mode, file.getName());
                }
            }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * Same walk, skip rule and LOCK handling as createAndroidPolySvg, but each worker runs the dot
     * conversion instead.
     */
    private void createAndroidDotSvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
                    String svgJsonPath = parentDirPath + File.separator + file.getName();
                    String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
                    if (!new File(svgJsonPath).exists() && !new File(errFilePath).exists()) {
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            createDotJsonSvg(mode, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP);
            checkDone(path);
        }).start();
    }

    /**
     * Posted to the UI thread because it changes the busy view. LOCK is read when the posted code
     * runs, not when it is posted. At zero, it asks the media scanner to rescan the job's root
     * folder so new files show up in other apps, and then hides the busy view. Extra calls after
     * that just hide the already hidden view again.
     */
    private void checkDone(String path) {
        runOnUiThread(() -> {
            if (LOCK.get() == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Dot variant of createPolyJsonSvg. It uses the same output and .log paths and passes false as
     * the last parser argument, where the dot checks pass true.
     */
    private void createDotJsonSvg(int mode, String rootPath, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
            String svgJsonPath = parentDirPath + File.separator + file.getName();
            String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
            if (!new File(svgJsonPath).exists() && !new File(errFilePath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                boolean result = SvgParserUtils.createAndroidDotSvgToFile(mode, file.getPath(), svgJsonPath, errLog, false);
                if (!result) {
                    String errContent = getErrContent(errLog);
                    String writeLog = FileUtils.writeToFile(true, errFilePath, errContent);
                    LogUtils.err("错误日志输出结果:", writeLog, file.getName());
                } else {
                    LogUtils.err("result", mode, file.getName());
                }
            }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * 检查 .svg 中距离过近的点
     *
     * @param path
     */
    private void checkDotSvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String svgJsonPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME) + File.separator + file.getName();
                    String badImgPath = getAbsFilePath(dirPath + File.separator + SVG_BAD_FILE_NAME) + File.separator + file.getName().replace(".svg", ".png");
                    if (!new File(svgJsonPath).exists() && !new File(badImgPath).exists()) {
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            checkDotDistanceSvg(mode, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP);
            checkDone(path);
        }).start();
    }

    /**
     * 距离过近的点标红后输出到 bad-svg 图片
     */
    private void checkDotDistanceSvg(int mode, String rootPath, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String svgJsonPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME) + File.separator + file.getName();
            String badImgPath = getAbsFilePath(dirPath + File.separator + SVG_BAD_FILE_NAME) + File.separator + file.getName().replace(".svg", ".png");
            if (!new File(svgJsonPath).exists() && !new File(badImgPath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                SvgParserUtils.createAndroidDotSvgToFile(mode, file.getPath(), svgJsonPath, errLog, true);
                Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(svgJsonPath);
                String jsonStr = FileUtils.readFile(svgJsonPath);
                // The box size must be read before the temporary JSON is deleted on the next line.
                float[] boxSizeArr = SvgParserUtils.jsonToBoxSize(new JSONObject(jsonStr).getString("boxSize"), 2048f, 2048f);
                new File(svgJsonPath).delete();
                List<Float> pointList = new ArrayList<>();
                for (SvgBaseBean svgBaseBean : map.values()) {
                    // Only shapes with more than two coordinates, a type other than "xc", and a
                    // default colour different from both UN_POINT colours contribute points. Every
                    // x,y pair of each such shape is collected.
                    if (svgBaseBean.getSvgParserPoints().length > 2 && !"xc".equals(svgBaseBean.getSvgType())) {
                        int defaultColor = svgBaseBean.getBaseGradient().getDefaultColor();
                        if (defaultColor != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                                && defaultColor != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) {
                            for (float value : svgBaseBean.getSvgParserPoints()) {
                                pointList.add(value);
                            }
                        }
                    }
                }
                // Point coordinates are mapped into a size by size square. The adapter matrix fits
                // the box into it, and the extra scale by svgScale about the centre is applied on
                // top.
                float size = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                int dotCount = pointList.size() / 2;
                float svgScale = GameConstants.INSTANCE.getSvgScale(dotCount);
                Matrix matrix = new Matrix();
                MatrixUtils.setAdapterMatrix(matrix, boxSizeArr, size, size);
                float matrixScale = MatrixUtils.getMatrixValue(matrix, 0);
                // The dot size shrinks by a factor of 0.75 per sizeScale step from a base of 24.
                // For example, sizeScale 2 gives 0.5625 × 24 = 13.5.
                float dotSize = (float) (Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(dotCount)) * 24.0);
                float[] points = new float[pointList.size()];
                for (int i = 0; i < pointList.size(); i++) {
                    points[i] = pointList.get(i);
                }
                float center = size / 2f;
                matrix.postScale(svgScale, svgScale, center, center);
                matrix.mapPoints(points);
                List<PointF> pointFList = new ArrayList<>();
                for (int i = 0; i < points.length; i += 2) {
                    pointFList.add(new PointF(points[i], points[i + 1]));
                }
                // The threshold is a tenth of the dot's drawn size. For example, dotSize 13.5,
                // matrixScale 0.5 and svgScale 1 give 13.5 × 0.5 × 1 × 0.1 = 0.675. Points (0,0)
                // and (0.3,0) would then both be flagged, while (10,10) would not.
                float minDistance = dotSize * matrixScale * svgScale * 0.1f;
                // 收集两两距离小于 minDistance 的点
                List<PointF> closeList = new ArrayList<>();
                // Compares every pair once, so the work grows with the square of the point count.
                // Because PointF compares by value, the contains() checks keep one entry per
                // coordinate, and a point is flagged once however many neighbours it is close to.
                for (int i = 0; i < pointFList.size(); i++) {
                    for (int j = i + 1; j < pointFList.size(); j++) {
                        if (CalUtil.INSTANCE.getDistance(pointFList.get(i), pointFList.get(j)) < minDistance) {
                            if (!closeList.contains(pointFList.get(i))) {
                                closeList.add(pointFList.get(i));
                            }
                            if (!closeList.contains(pointFList.get(j))) {
                                closeList.add(pointFList.get(j));
                            }
                        }
                    }
                }
                if (closeList.size() > 0) {
                    int bitmapSize = (int) size;
                    Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(50f);
                    // setScale replaces the adapter matrix instead of adding to it. The points are
                    // already mapped, so only the svgScale zoom is undone, which brings points
                    // scaled outward back inside the bitmap.
                    float restoreScale = 1f / svgScale;
                    matrix.setScale(restoreScale, restoreScale, center, center);
                    canvas.concat(matrix);
                    for (PointF point : pointFList) {
                        // The colour is chosen by value, so any point whose coordinates equal a
                        // flagged point's coordinates is drawn red as well.
                        if (closeList.contains(point)) {
                            paint.setColor(Color.RED);
                        } else {
                            paint.setColor(Color.BLUE);
                        }
                        canvas.drawPoint(point.x, point.y, paint);
                    }
                    ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, badImgPath);
                    BitmapUtils.recycle(bitmap);
                    LogUtils.err("错误日志输出结果:", closeList.size(), file.getName(), dotCount);
                }
            }
        } catch (Exception e) {
            LogUtils.err("checkDotSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * 数字位置异常的点标红后输出到 bad-svg 图片
     */
    private void checkDotTextSvg(int mode, String rootPath, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String svgJsonPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME) + File.separator + file.getName();
            String badImgPath = getAbsFilePath(dirPath + File.separator + SVG_BAD_FILE_NAME) + File.separator + file.getName().replace(".svg", ".png");
            if (!new File(svgJsonPath).exists() && !new File(badImgPath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                SvgParserUtils.createAndroidDotSvgToFile(mode, file.getPath(), svgJsonPath, errLog, true);
                Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(svgJsonPath);
                String jsonStr = FileUtils.readFile(svgJsonPath);
                new File(svgJsonPath).delete();
                JSONObject jsonObject = new JSONObject(jsonStr);
                float[] boxSizeArr = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 2048f, 2048f);
                float[] dotTextArr = SvgParserUtils.jsonToDotTextArr(jsonObject.getString("dot_text"));
                List<Float> pointList = new ArrayList<>();
                for (SvgBaseBean svgBaseBean : map.values()) {
                    if (svgBaseBean.getSvgParserPoints().length > 2 && !"xc".equals(svgBaseBean.getSvgType())) {
                        int defaultColor = svgBaseBean.getBaseGradient().getDefaultColor();
                        if (defaultColor != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                                && defaultColor != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) {
                            for (float value : svgBaseBean.getSvgParserPoints()) {
                                pointList.add(value);
                            }
                        }
                    }
                }
                float size = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                Matrix matrix = new Matrix();
                MatrixUtils.setAdapterMatrix(matrix, boxSizeArr, size, size);
                int dotCount = pointList.size() / 2;
                float dotSize = (float) (Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(dotCount)) * 24.0);
                // Labels use the same 0.75 power as the dots, but with a base of 40. For example,
                // sizeScale 2 gives 22.5.
                float textSize = (float) (Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(dotCount)) * 40.0);
                List<PointF> pointFList = new ArrayList<>();
                for (int i = 0; i < pointList.size(); i += 2) {
                    pointFList.add(new PointF(pointList.get(i), pointList.get(i + 1)));
                }
                int bitmapSize = (int) size;
                Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(50f);
                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setStrokeCap(Paint.Cap.ROUND);
                textPaint.setColor(Color.GREEN);
                textPaint.setStrokeWidth(dotSize * 1.5f);
                // save and restore keep the box-to-screen matrix limited to the drawing loop.
                canvas.save();
                canvas.concat(matrix);
                boolean hasError = false;
                for (int i = 0; i < dotTextArr.length / 2; i++) {
                    int index = i * 2;
                    // Float.MIN_VALUE 表示数字位置无效
                    if (dotTextArr[index] == Float.MIN_VALUE && dotTextArr[index + 1] == Float.MIN_VALUE) {
                        paint.setColor(Color.RED);
                        hasError = true;
                    } else {
                        paint.setColor(Color.BLACK);
                        canvas.drawText(String.valueOf(i + 1), dotTextArr[index], dotTextArr[index + 1], textPaint);
                    }
                    canvas.drawPoint(pointFList.get(i).x, pointFList.get(i).y, paint);
                }
                canvas.restore();
                if (hasError) {
                    ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, badImgPath);
                    LogUtils.err("字体位置异常:", file.getName(), dotCount);
                }
                BitmapUtils.recycle(bitmap);
            }
        } catch (Exception e) {
            LogUtils.err("checkDotSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * 转化 .svg 图片
     *
     * @param path
     */
    private void createRotaSvg(String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
                    String svgJsonPath = parentDirPath + File.separator + file.getName();
                    String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
                    if (!new File(svgJsonPath).exists() && !new File(errFilePath).exists()) {
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            createRotaJsonSvg(2, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP);
            checkDone(path);
        }).start();
    }

    /**
     * Works like createPolyJsonSvg, but the output comes from createNoTextSvgJson. Failures write
     * the collected messages to the .log file, and exceptions are logged so the worker still
     * releases LOCK.
     */
    private void createRotaJsonSvg(int mode, String rootPath, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
            String svgJsonPath = parentDirPath + File.separator + file.getName();
            String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
            if (!new File(svgJsonPath).exists() && !new File(errFilePath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                boolean result = SvgParserUtils.createNoTextSvgJson(mode, file.getPath(), svgJsonPath, errLog);
                if (!result) {
                    String errContent = getErrContent(errLog);
                    String writeLog = FileUtils.writeToFile(true, errFilePath, errContent);
                    LogUtils.err("错误日志输出结果:", writeLog, file.getName());
                } else {
                    LogUtils.err("result", mode, file.getName());
                }
            }
        } catch (Exception e) {
            LogUtils.err("createRotaJsonSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * Walker for the iOS conversion. A file is skipped once it has an entry in either great-svg or
     * bad-svg. Unlike the JSON jobs, SVG_OVERLAP is not among the folder names passed to this
     * walk.
     */
    private void createPolySvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String svgJsonPath = getAbsFilePath(dirPath + File.separator + SVG_GREAT_FILE_NAME) + File.separator + file.getName();
                    String errPath = getAbsFilePath(dirPath + File.separator + SVG_BAD_FILE_NAME) + File.separator + file.getName();
                    if (!new File(svgJsonPath).exists() && !new File(errPath).exists()) {
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            reallyCheckPolySvg(mode, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_BAD_FILE_NAME, SVG_GREAT_FILE_NAME);
            checkDone(path);
        }).start();
    }


    /**
     * Starts a worker for every visible .svg file without checking for existing output, so running
     * it again redoes every file. imgDirPath is an asset path that each worker opens again.
     */
    private void createPaint(String path, final String imgDirPath) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    LOCK.incrementAndGet();
                    new Thread(() -> {
                        createPaintSvg(path, file, imgDirPath);
                        LOCK.decrementAndGet();
                        checkDone(path);
                    }).start();
                }
            }, SVG_JSON_FILE_NAME, SVG_BAD_FILE_NAME, SVG_GREAT_FILE_NAME);
            checkDone(path);
        }).start();
    }

    /**
     * Decodes the asset image for every file, so each worker holds its own bitmap, and passes it
     * to the paint parser. The output goes to svg-paint beside the source. The stream is closed in
     * finally even if decoding fails. errLog is never passed to the parser, so a failure writes
     * its contents, an empty string, to the .log file.
     */
    private void createPaintSvg(String rootPath, File file, String imgDirPath) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_PAINT_FILE_NAME);
            String svgJsonPath = parentDirPath + File.separator + file.getName();
            ArrayList<String> errLog = new ArrayList<>();
            InputStream inputStream = mContext.getAssets().open(imgDirPath);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            boolean result = PaintSvgParerUtil.INSTANCE.createPaintToFile(file.getPath(), svgJsonPath, bitmap);
            if (!result) {
                String errContent = getErrContent(errLog);
                String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
                String writeLog = FileUtils.writeToFile(true, errFilePath, errContent);
                LogUtils.err("错误日志输出结果:", writeLog, file.getName());
            }
            BitmapUtils.recycle(bitmap);
            LogUtils.err("result", result, file.getName());
        } catch (Exception e) {
            LogUtils.err("createPaintSvg", file.getName(), e.getMessage());
        }
    }

    /**
     * Same walk, skip rule and LOCK handling as createAndroidPolySvg. Each worker calls the
     * three-argument createStreamSvg, which writes into svg-json.
     */
    private void createStreamSvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    String dirPath = getParentDirPath(file.getParent());
                    String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
                    String jsonSvgPath = parentDirPath + File.separator + file.getName();
                    String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
                    if (!new File(jsonSvgPath).exists() && !new File(errFilePath).exists()) {
                        LOCK.incrementAndGet();
                        new Thread(() -> {
                            createStreamSvg(mode, path, file);
                            LOCK.decrementAndGet();
                            checkDone(path);
                        }).start();
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP);
            checkDone(path);
        }).start();
    }

    /**
     * 过滤重叠的 svg
     *
     * @param mode 模式
     * @param path 路径
     */
    private void overlapSvg(int mode, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg") && !isLock()) {
                    LOCK.incrementAndGet();
                    new Thread(() -> {
                        filterOverlapSvg(mode, path, file);
                        LOCK.decrementAndGet();
                        checkDone(path);
                    }).start();
                }
            }, SVG_OVERLAP, SVG_BAD_FILE_NAME);
            checkDone(path);
        }).start();
    }

    /**
     * 过滤重叠的 svg 并输出到 overlap 文件夹
     *
     * @param mode 模式
     * @param path 路径
     */
    private void filterOverlapSvg(int mode, String path, File file) {
        String dirPath = getParentDirPath(file.getParent());
        String overlapParentDirPath = getAbsFilePath(dirPath + File.separator + SVG_OVERLAP);
        String overlapSvgPath = overlapParentDirPath + File.separator + file.getName();
        SvgParserUtils.filterOverlapSvg(file.getPath(), overlapSvgPath);
    }

    /**
     * 由 svg-json 文件夹中的文件生成图片
     *
     * @param path
     * @param type 图片名称前缀
     */
    private void modeCreateStuImage(String path, String type, int width, int height) {
        new Thread(() -> {
            FileUtils.selectDirFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        final String dirPath = getParentDirPath(file.getParent());
                        final String parentDirPath = getAbsFilePath(dirPath + File.separator + "sat_image_" + width + "-" + height);
                        String jsonStr = FileUtils.readFile(file.getPath());
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String boxSize = jsonObject.getString("boxSize");
                        float[] boxSizeArr = SvgParserUtils.jsonToBoxSize(boxSize, width, height);
                        Matrix matrix = new Matrix();
                        MatrixUtils.setAdapterMatrix(matrix, boxSizeArr, width, height);
                        final Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), matrix);
                        final String outPath = parentDirPath + File.separator + (TextUtils.isEmpty(type) ? "" : type + "_")
                                + file.getName().replace(".svg", ".png");
                        // A fresh list is passed because createSvgStuImage clears the list it
                        // receives. The parsed map itself is left untouched.
                        createSvgStuImage(new ArrayList<>(map.values()), matrix, width, height, outPath);
                    } catch (Exception e) {
                        LogUtils.err("modeCreateStuImage", e.getMessage());
                    }
                }
            }, SVG_JSON_FILE_NAME);
            checkDone(path);
        }).start();
    }

    /**
     * Draws every shape's outline in black with a stroke width of 3 on a transparent bitmap. Every
     * interval-th shape is first filled with its own gradient, turned grey by a zero-saturation
     * colour matrix, at alpha 91 (255 × 0.36). The PNG is written at quality 100 and the bitmap is
     * recycled afterwards.
     */
    private void createSvgStuImage(final List<SvgBaseBean> list, Matrix matrix, int width, int height, String outPath) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setFilterBitmap(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        ColorMatrix matrixColor = new ColorMatrix();
        matrixColor.setSaturation(0f);
        int interval;
        // The ratio works out to about 2.5, 3.3 or 5 depending on the list size, so roughly every
        // second, third or fifth shape is filled. For example, 10 shapes give 10 / 4.0 = 2.5,
        // truncated to 2. An empty list makes the ratio 0/0, but the loop never runs, so the
        // modulo is never reached and a blank image is written.
        if (list.size() < 50) {
            interval = (int) (list.size() / (list.size() * 0.4f));
        } else if (list.size() < 100) {
            interval = (int) (list.size() / ((float) list.size() * 0.3f));
        } else {
            interval = (int) (list.size() / ((float) list.size() * 0.2f));
        }
        int index = 0;
        for (final SvgBaseBean svgBaseBean : list) {
            if (index % interval == 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColorFilter(new ColorMatrixColorFilter(matrixColor));
                DrawGradientUtils.setPaintShader(matrix, paint, svgBaseBean.getBaseGradient(), (int) (255 * 0.36f));
                // 绘制 色值
                canvas.drawPath(svgBaseBean.getPath(), paint);
            }
            index++;
            // Clears the filter and shader left over from the fill, so the outline is plain black
            // even right after a filled shape.
            paint.setColorFilter(null);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawPath(svgBaseBean.getPath(), paint);
        }
        ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, outPath);
        bitmap.recycle();
        list.clear();
    }

    /**
     * Stream-parser counterpart of createPolyJsonSvg, using the same svg-json output and .log
     * paths. It logs the result in both the success and failure cases, and logs any exception so
     * the worker can release LOCK.
     */
    private void createStreamSvg(int mode, String path, File file) {
        try {
            String dirPath = getParentDirPath(file.getParent());
            String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_JSON_FILE_NAME);
            String jsonSvgPath = parentDirPath + File.separator + file.getName();
            String errFilePath = parentDirPath + File.separator + file.getName().replace("svg", "log");
            if (!new File(jsonSvgPath).exists() && !new File(errFilePath).exists()) {
                ArrayList<String> errLog = new ArrayList<>();
                boolean result = StreamParerUtil.INSTANCE.createStreamSvgToFile(mode, file.getPath(), jsonSvgPath, errLog);
                if (!result) {
                    String writeLog;
                    String errContent = getErrContent(errLog);
                    writeLog = FileUtils.writeToFile(true, errFilePath, errContent);
                    LogUtils.err("错误日志输出结果:", writeLog, file.getName());
                }
                LogUtils.err("result", mode, result, file.getName());
            }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", mode, file.getName(), e.getMessage());
        }
    }

    /**
     * 将svg 统计后放到新文件夹,在文件名称中带有 消点数量的信息
     * @param rootPath 过程存放文件夹
     */
    private void setPathCountToFileName(String rootPath) {
        new Thread(() -> {
            FileUtils.recursiveFile(rootPath, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        final String countDirPath = rootPath + File.separator + SVG_COUNTFILE_NAME;
                        InputStream inputStream = new FileInputStream(new File(file.getPath()));
                        // 解析文件信息
                        List<SvgBaseBean> pathList;
                        try {
                            pathList = SimpleParserSvg.INSTANCE.parserPaintSvg(inputStream, 500, 500);
                        } finally {
                            inputStream.close();
                        }
                        // 根据统计文件名称
                        for (int i = 0; i < 1000; i++) {
                            final String countStr = (i == 0 ? "" : String.valueOf(i));
                            final String pathName = "Poly_" + pathList.size() + "_" + countStr + ".svg";
                            final String newPath = countDirPath + File.separator + pathName;
                            if (!new File(newPath).exists()) {
                                FileUtils.copyFile(mContext, file.getPath(), newPath, true, false);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.err("setPathCountToFileName", file.getName(), e.getMessage());
                    }
                }
            }, SVG_JSON_FILE_NAME, SVG_GREAT_FILE_NAME, SVG_BAD_FILE_NAME, SVG_OVERLAP, SVG_COUNTFILE_NAME);
            checkDone(rootPath);
        }).start();
    }

    /**
     * Tallies shared by deleteMoreThan and deleteGradient. Nothing resets them, so a second run in
     * the same activity keeps adding to the totals from the first.
     */
    private int count = 0;
    private int delete = 0;

    /**
     * 删除路径数大于 flag 的 svg
     *
     * @param flag 个数
     * @param path 文件
     */
    private void deleteMoreThan(int flag, String path) {
        new Thread(() -> {
            FileUtils.recursiveFile(path, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        File svgFile = new File(file.getPath());
                        InputStream inputStream = new FileInputStream(svgFile);
                        List<SvgBaseBean> list;
                        try {
                            list = SimpleParserSvg.INSTANCE.parserPaintSvg(inputStream, 500, 500);
                        } finally {
                            inputStream.close();
                        }
                        count++;
                        if (list.size() > flag) {
                            delete++;
                            // The delete() call is an argument of the log call, so the deletion
                            // happens when the log line runs. Removing this line would stop files
                            // from being deleted.
                            LogUtils.err("result", new File(file.getPath()).delete(), list.size(), file.getName());
                        } else if (list.size() == 0) {
                            LogUtils.err("result == 0 ", file.getName());
                        }
                    } catch (Exception e) {
                        // A file that fails to open or parse is also deleted here, again as a side
                        // effect of building the log arguments.
                        LogUtils.err("deleteMoreThan", new File(file.getPath()).delete(), file.getName(), e.getMessage());
                    }
                }
            });
            LogUtils.err("count", count, delete, count - delete);
            checkDone(path);
        }).start();
    }

    /**
     * 删除含渐变的 svg
     *
     * @param filePath 文件夹
     */
    private void deleteGradient(String filePath) {
        new Thread(() -> {
            FileUtils.recursiveFile(filePath, (File file) -> {
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        File svgFile = new File(file.getPath());
                        InputStream inputStream = new FileInputStream(svgFile);
                        List<SvgBaseBean> list;
                        try {
                            list = SimpleParserSvg.INSTANCE.parserPaintSvg(inputStream, 500, 500);
                        } finally {
                            inputStream.close();
                        }
                        count++;
                        for (SvgBaseBean baseBean : list) {
                            if (baseBean.getBaseGradient().getMode() != 0) {
                                delete++;
                                LogUtils.err("result", new File(file.getPath()).delete(), list.size(), file.getName());
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.err("deleteGradient", file.getName(), e.getMessage());
                    }
                }
            });
            LogUtils.err("count", count, delete, count - delete);
            checkDone(filePath);
        }).start();
    }

    /**
     * Blocks the calling walker in steps of 100 ms while four or more workers are running, and
     * then always returns false. In the callers' conditions it therefore only slows the walk down
     * and never filters files out. Since only the walker increments LOCK, and only after this
     * returns, one job never has more than four workers running at once.
     */
    private boolean isLock() {
        while (LOCK.get() >= 4) {
            SystemClock.sleep(100);
        }
        return false;
    }

    /**
     * 转换成功放入 great-svg, 失败放入 bad-svg
     *
     * @param mode
     * @param rootPath
     * @param file
     */
    private void reallyCheckPolySvg(int mode, String rootPath, File file) {
        String dirPath = getParentDirPath(file.getParent());
        String parentDirPath = getAbsFilePath(dirPath + File.separator + SVG_GREAT_FILE_NAME);
        String svgJsonPath = parentDirPath + File.separator + file.getName();
        String errDirPath = getAbsFilePath(dirPath + File.separator + SVG_BAD_FILE_NAME);
        String errPath = errDirPath + File.separator + file.getName();
        if (!new File(svgJsonPath).exists() && !new File(errPath).exists()) {
            boolean result = SvgParserUtils.createIosSvgToFile(mode, file.getPath(), svgJsonPath);
            if (!result) {
                // The copy source is the converted output at svgJsonPath, not the original .svg
                // file, so bad-svg holds what the converter produced.
                FileUtils.copyFile(mContext, svgJsonPath, errPath, true, false);
                new File(svgJsonPath).delete();
            }
            LogUtils.err("createIosSvgToFile result", result, svgJsonPath);
        }
    }

}
