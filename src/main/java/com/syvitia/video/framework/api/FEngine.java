/*
 * Holds a composition, a music list and a cover image for either preview or export, but not both:
 * build binds a preview, and export refuses an engine that is bound. export checks its inputs on
 * the calling thread and reports each failure through ExportNotifier. It then runs a VideoExporter
 * on a single-thread executor. The exporter field doubles as a busy flag, and when a run ends the
 * executor and exporter are cleared.
 */
package com.syvitia.video.framework.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.Range;
import android.util.Size;

import com.syvitia.video.framework.api.exception.FInvalidStateException;
import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;
import com.syvitia.video.framework.api.listener.ExportListener;
import com.syvitia.video.framework.api.model.VideoConfig;
import com.syvitia.video.framework.composer.model.VideoFormatMimeType;
import com.syvitia.video.framework.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vdeg.framework.ExportNotifier;
import vdeg.framework.LayerFrames;
import vdeg.framework.TimelineUtils;
import vdeg.framework.VideoExporter;

public class FEngine {
	public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
	public static final int RESULT_SUCCESS = 0;
	public static final int WHAT_CODE_CORE_INTERNAL = -101;
	public static final int WHAT_EXPORT_CANCEL = -8;
	public static final int WHAT_INVALID_OPERATION = -2;
	public static final int WHAT_INVALID_PARAM = -4;
	private static final String TAG = "FEngine";
	/**
	 * Created lazily for each export, then shut down and set to null when that export finishes.
	 */
	private ExecutorService executor;
	/**
	 * Non-null while an export is queued or running. It is volatile so that cancelExport, called
	 * from another thread, sees it.
	 */
	private volatile VideoExporter exporter;
	private FCompositionLayer compositionLayer;
	private ArrayList<FMusicLayer> musicList;
	private FImageLayer coverLayer;
	private FPreview preview;

	// Default bitrate estimated from the frame size
	private int estimateBitrate(int videoWidth, int videoHeight) {
		// Width × height × 7.5; for example, 1280×720 gives 6912000.
		return (int) (videoWidth * 7.5D * videoHeight);
	}


	private void releaseLayers(FCompositionLayer compositionLayer) {
		if (compositionLayer == null) {
			return;
		}
		List<FLayer> layers = compositionLayer.getLayers();
		// Recurses into nested compositions, so video layers at any depth have their PCM
		// transformer released; other layer types are left alone.
		for (FLayer layer : layers) {
			if (layer instanceof FCompositionLayer) {
				releaseLayers((FCompositionLayer) layer);
			} else if (layer instanceof FVideoLayer) {
				if (((FVideoLayer) layer).getPcmTransformer() != null) {
					((FVideoLayer) layer).getPcmTransformer().onRelease();
				}
			}
		}
	}

	public void onReset() {

	}

	public void onDetach() {

	}


	/**
	 * A new executor is made after each export, because the finished export shuts the old one down
	 * and clears this field.
	 */
	private ExecutorService getOrCreateExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * Releases the PCM transformers of all video and music layers
	 */
	public void releaseAllTransformers() {
		releaseLayers(compositionLayer);
		if (musicList != null) {
			for (int i = 0; i < musicList.size(); i++) {
				FMusicLayer audioLayer = musicList.get(i);
				if (audioLayer.getPcmTransformer() != null) {
					audioLayer.getPcmTransformer().onRelease();
				}
			}
		}
	}

	/**
	 * Bind this engine to a preview
	 *
	 * @param previewView video view
	 */
	public final void build(FPreview previewView) throws FInvalidStateException {
		// Once a preview is set, export rejects this engine, so exporting needs a separate engine
		// that was never built.
		preview = previewView;
		preview.setEngine(this);
	}

	public final void cancelExport() {
		// Does nothing when no export is pending. Otherwise the executor task sees the cancel
		// through isCancelled and reports WHAT_EXPORT_CANCEL.
		if (exporter != null) {
			exporter.cancel();
		}
	}

	/**
	 * Export to a new file
	 *
	 * @param context      the Android context
	 * @param filePath     the output path, E.g.: file.mp4
	 * @param videoConfig  video export config
	 * @param exportListener the export listener
	 */
	public final void export(final Context context, final String filePath, final VideoConfig videoConfig, final ExportListener exportListener) {
		// If an export is already pending, this call returns silently, without even the start
		// notification.
		if (exporter != null) {
			return;
		}
		// The start is announced before any check, so each failure below sends an error after the
		// start notification and ends the call.
		ExportNotifier.notifyExportStart(exportListener);
		if (preview != null) {
			ExportNotifier.notifyExportError("请再new一个engine用于导出，该engine已build绑定了播放器", exportListener);
			return;
		}

		if (compositionLayer == null) {
			ExportNotifier.notifyExportError("compositionLayer is null", exportListener);
			return;
		}
		if (compositionLayer.isLock()) {
			ExportNotifier.notifyExportError("compositionLayer isLock, 不能导出lock的合成，请重新创建合成", exportListener);
			return;
		}

		if (context == null) {
			ExportNotifier.notifyExportError("context is null", exportListener);
			return;
		}
		if (filePath == null) {
			ExportNotifier.notifyExportError("filePath is null", exportListener);
			return;
		}
		// An existing directory at the path is rejected. For a file that does not exist yet, its
		// parent directories are created.
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isDirectory()) {
				ExportNotifier.notifyExportError("filePath is Directory", exportListener);
				return;
			}
		} else {
			File parentFile = file.getParentFile();
			if (parentFile != null) {
				parentFile.mkdirs();
			}
		}

		if (videoConfig == null) {
			ExportNotifier.notifyExportError("videoConfig null", exportListener);
			return;
		}
 		Pair<Range<Integer>, Range<Integer>> sizeRanges = videoConfig.getSupportedSizeRange();
		if (sizeRanges == null) {
			ExportNotifier.notifyExportError("videoConfig supportedSizeRange Null", exportListener);
			return;
		}
		int widthLower = sizeRanges.first.getLower();
		int widthUpper = sizeRanges.first.getUpper();
		int heightLower = sizeRanges.second.getLower();
		int heightUpper = sizeRanges.second.getUpper();
		int videoWidth = videoConfig.getVideoWidth();
		int videoHeight = videoConfig.getVideoHeight();
		// Each dimension must reach its own lower bound but may go up to the larger of the two
		// upper bounds. For example, widths 144–1920 and heights 144–1080 accept a 1080×1920
		// frame.
		if (videoWidth < widthLower || videoWidth > Math.max(widthUpper, heightUpper)) {
			ExportNotifier.notifyExportError("videoConfig SizeRange Not Supported width=" + videoWidth + ", widthLower=" + widthLower + ", widthUpper=" + widthUpper, exportListener);
			return;
		}
		// Width and height must both be even: 720 passes and 721 fails.
		if (videoWidth % 2 != 0) {
			ExportNotifier.notifyExportError("videoConfig width % 4 != 0", exportListener);
			return;
		}
		if (videoHeight < heightLower || videoHeight > Math.max(widthUpper, heightUpper)) {
			ExportNotifier.notifyExportError("videoConfig SizeRange Not Supported height=" + videoHeight + ", heightLower=" + heightLower + ", heightUpper=" + heightUpper, exportListener);
			return;
		}
		if (videoHeight % 2 != 0) {
			ExportNotifier.notifyExportError("videoConfig height % 2 != 0", exportListener);
			return;
		}
		// Encoder type 2 selects HEVC, and any other value, including 0, gives AVC. A bitrate of 0
		// falls back to estimateBitrate, and a frame rate of 0 falls back to 25.
		final VideoFormatMimeType mimeType = videoConfig.getEncoderType() == 2 ? VideoFormatMimeType.HEVC : VideoFormatMimeType.AVC;
		final int bitrate =
				videoConfig.getBitrate() == 0 ? estimateBitrate(videoConfig.getVideoWidth(), videoConfig.getVideoHeight()) : videoConfig.getBitrate();
		final int frameRate =
				videoConfig.getFrameRate() == 0 ? 25 : videoConfig.getFrameRate();

		// Assigned before the task is queued, so a second export call or cancelExport sees it at
		// once.
		exporter = new VideoExporter();
		getOrCreateExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// An exception ends the run with WHAT_CODE_CORE_INTERNAL and resets the executor
				// and exporter so that a later export can start. It leaves the layers and
				// transformers in place.
				try {
					exporter.setExportListener(exportListener);
					exporter.export(context, filePath, bitrate, frameRate, new Size(videoConfig.getVideoWidth(), videoConfig.getVideoHeight()), mimeType, compositionLayer,
							musicList, coverLayer, videoConfig.getCoverInfo());
				} catch (Exception e) {
					exporter.cancel();
					ExportNotifier.notifyExportEnd(WHAT_CODE_CORE_INTERNAL, "export error:" + e.getLocalizedMessage(), exportListener);
					executor.shutdown();
					executor = null;
					exporter = null;
					return;
				}
				// A cancelled run also ends here, reporting WHAT_EXPORT_CANCEL instead of
				// RESULT_SUCCESS.
				boolean cancelled = exporter.isCancelled();
				ExportNotifier.notifyExportEnd(cancelled ? WHAT_EXPORT_CANCEL : RESULT_SUCCESS, cancelled ? "export cancel" : "export complete",
						exportListener);
				executor.shutdown();
				executor = null;
				exporter = null;
				// After each run that ends here, the transformers are released and the layers are
				// cleared. Another export on this engine therefore needs setCompositionLayer and
				// setMusicList again; otherwise it fails the null-composition check.
				releaseAllTransformers();
				setCompositionLayer(null);
				setMusicList(null);
			}
		});
	}

	public final FCompositionLayer getCompositionLayer() {
		return compositionLayer;
	}

	public final void setCompositionLayer(final FCompositionLayer compositionLayer) {
		this.compositionLayer = compositionLayer;
	}


	/**
	 * Get the cover layer
	 */
	public FImageLayer getCoverLayer() {
		return coverLayer;
	}

	/**
	 * Set the cover layer
	 *
	 * @param layer cover image layer
	 */
	public final void setCoverLayer(FImageLayer layer) {
		coverLayer = layer;
	}

	/**
	 * Get audio media
	 */
	public final ArrayList<FMusicLayer> getMusicList() {
		return musicList;
	}

	/**
	 * Set audio media
	 *
	 * @param layer music layers
	 */
	public final void setMusicList(ArrayList<FMusicLayer> layer) {
		musicList = layer;
	}

	/**
	 * Get video total duration
	 */
	public final long getDuration() {
		return TimelineUtils.getTotalDuration(compositionLayer, musicList);
	}

	/**
	 * Get snapshot
	 *
	 * @param context           Android context
	 * @param atUs              snapshot time
	 * @param bitmapWidth       bitmap width
	 * @param bitmapHeight      bitmap height
	 * @param allowZoomInBigger if true, capture from the bound preview or render the frame;
	 *                          otherwise read the layer frame
	 * @return the snapshot, or null if there is no composition layer or no frame
	 */
	public final Bitmap getSnapshot(final Context context, final long atUs, final int bitmapWidth, final int bitmapHeight, final boolean allowZoomInBigger) {
		if (compositionLayer == null) {
			return null;
		}
		// With a bound preview, the frame comes from captureFrame and atUs is not used; an
		// interrupt or a missing frame gives null. Without a preview, the layer is rendered at
		// atUs at the requested size.
		if (allowZoomInBigger) {
			Bitmap bitmap = null;
			if (preview != null) {
				try {
					bitmap = preview.captureFrame();
					if (bitmap == null) {
						return null;
					}
					return ImageUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			bitmap = LayerFrames.renderLayerFrame(compositionLayer, context, atUs, bitmapWidth, bitmapHeight);
			return bitmap;
		}
		// Without allowZoomInBigger, the frame is read straight from the layer, and a bound
		// preview is ignored.
		return LayerFrames.getLayerFrame(compositionLayer, context, atUs, bitmapWidth, bitmapHeight);
	}

	public final Bitmap[] getSnapshot(Context context, List<Long> atUsList, int bitmapWidth, int bitmapHeight) {
		// The requested times are copied into a new ArrayList before being passed on.
		return LayerFrames.getLayerFrames(compositionLayer, context, new ArrayList<Long>(atUsList), bitmapWidth, bitmapHeight);
	}

	public static Bitmap getSnapShot(Context context, String path, long atUs, boolean exact) {
		return LayerFrames.getVideoFrame(context, path, atUs, exact);
	}

	public final void refresh() {
		// Both refresh and updateMusic do nothing unless build has bound a preview.
		if (preview != null) {
			preview.refresh();
		}
	}

	/**
	 * called when engine changed audioList
	 */
	public final void updateMusic() {
		if (preview != null) {
			preview.pollPlayerStart();
		}
	}
}
