/*
 * Shows one image slot that can display a network image, or take a local or camera photo and push
 * it to an upload helper, and groups several slots into an ordered upload list. Each
 * UploadImageView holds its own State plus the server uri and local filePath, and every state
 * change goes through setState, which drives child visibility and clickability. UploadImageGroup
 * listens to all slot clicks, launches the pick dialog or the image viewer, decodes activity
 * request codes back to a slot, and keeps slots ordered as Done images first, then one Ready slot,
 * then Hidden ones. ImageInfo carries each slot's state through a Parcel so a group can be rebuilt
 * with restoreImages.
 */
package com.valsaro.minebex.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model.DeletedImagesEvent;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.UriUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 可用于展示网络图片，或上传图片。该view主动上传图片到服务端。
 * 
 */
public class UploadImageView extends FrameLayout {

	/**
	 * Each constant maps to one show* method through setState, which sets the child visibilities
	 * and the clickable flag for that state.
	 */
	public enum State {
		Hidden, // 灰色占位
		Ready, // 新增image
		Uploading, // 上传中
		Done, // 已上传
		OnlyDone; // 已上传，且主图不可点击
	}

	/**
	 * onDeleteClick is only invoked after the user confirms the dialog raised by the delete
	 * button.
	 */
	public interface OnClickListener {
		public void onItemClick(UploadImageView iv);

		public void onDeleteClick(UploadImageView iv);
	}

	private Context context;
	private CustomImageView mainImage;
	private CustomImageView deleteButton;
	private OnClickListener clickListener;
	private LinearLayout progressContainer;
	private ProgressBar progressBar;

	/** 服务端保存的图片地址 */
	private String uri;

	/**
	 * 本地图片地址
	 */
	private String filePath;

	/**
	 * Starts as Hidden, because initViews calls setState(Hidden). It is assigned only inside the
	 * show* methods.
	 */
	private State state;

	public UploadImageView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public UploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public UploadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * The cancel button has a null listener, so it only dismisses the dialog, and l runs only on
	 * the positive button.
	 */
	private void showConfirmDialog(int resId, DialogInterface.OnClickListener l) {
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		ad.setTitle(R.string.dialog_title_notice);
		ad.setMessage(resId);
		ad.setNegativeButton(R.string.dialog_btn_cancel, null);
		ad.setPositiveButton(R.string.dialog_btn_sure, l);
		ad.show();
	}

	/**
	 * Subclasses may inflate another layout here, but initViews casts the views with ids
	 * ll_progress, pb_upload, img_main and img_del, so any layout must provide all four with
	 * matching types.
	 */
	protected void fillChildren() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_upload_image, this);
	}

	private void initViews() {
		fillChildren();
		progressContainer = (LinearLayout) findViewById(R.id.ll_progress);
		progressBar = (ProgressBar) findViewById(R.id.pb_upload);
		mainImage = (CustomImageView) findViewById(R.id.img_main);
		deleteButton = (CustomImageView) findViewById(R.id.img_del);
		// Runs before the click listeners are attached, so a fresh view is grey and not clickable
		// until a caller moves it to Ready or Done.
		setState(State.Hidden);

		mainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {

					clickListener.onItemClick(UploadImageView.this);
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// Uploading and Done get different confirmation messages but the same
					// callback, and the group tells the two apart by reading the state again.
					if (getState() == State.Uploading) {
						showConfirmDialog(R.string.dialog_message_cancel_image,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										clickListener.onDeleteClick(UploadImageView.this);
									}
								});

					} else if (getState() == State.Done) {
						showConfirmDialog(R.string.dialog_message_remove_image,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										clickListener.onDeleteClick(UploadImageView.this);
									}
								});
					} else if (LogUtils.enabled) {
						// In other states this throws only when logging is enabled; otherwise the
						// tap is ignored.
						throw new RuntimeException("can not delete when state = " + getState());
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the height spec to EXACTLY the given width, so the slot is always square. For
		// example, a 300px width spec measures as 300x300.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
	}

	/**
	 * Leaves the progressContainer background as it was, so the border set by showHidden stays if
	 * the view goes straight from Hidden to Uploading.
	 */
	private void showUploading() {
		state = State.Uploading;
		mainImage.setVisibility(View.VISIBLE);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		progressBar.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
	}

	private void showDone() {
		state = State.Done;
		mainImage.setVisibility(View.VISIBLE);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		progressContainer.setBackgroundResource(0);
		progressBar.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	private void showDoneOnly() {
		state = State.Done;
		mainImage.setVisibility(View.VISIBLE);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Stores Done as the state, so getState reports Done here too. The difference from
		// showDone is that the main image's click listener is cleared, and no show* method
		// attaches it again.
		mainImage.setOnClickListener(null);
		progressContainer.setBackgroundResource(0);
		progressBar.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	private void showReady() {
		state = State.Ready;
		// Ready is the only state that turns clickability back on after showHidden has cleared it.
		setClickable(true);
		mainImage.setImageResource(R.drawable.img_pic_add);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mainImage.setVisibility(View.VISIBLE);
		progressContainer.setBackgroundResource(0);
		progressBar.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	private void showHidden() {
		state = State.Hidden;
		mainImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		progressContainer.setBackgroundResource(R.drawable.bg_image_border);
		setClickable(false);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		switch (state) {
			case Hidden:
				showHidden();
				break;
			case Ready:
				showReady();
				break;
			case Uploading:
				showUploading();
				break;
			case Done:
				showDone();
				break;
			case OnlyDone:
				showDoneOnly();
			default:
				break;
		}

	}

	public void setImageUrl(String url) {
		ImageLoader.with(context).load(url).into(mainImage);
	}

	/**
	 * Decodes a bitmap sampled to the main image's current width and height. Decoding errors come
	 * out as IOException, which handleActivityResult turns into a toast and a return to Ready.
	 */
	public void setImage(String path) throws IOException {
		Bitmap bitmap = CommonUtils.decodeSampledBitmap(getContext(), path, mainImage.getWidth(),
				mainImage.getHeight());
		setImage(bitmap);
	}

	/**
	 * Copies the bitmap, uri and filePath from another slot, which removeImage uses to shift slots
	 * left. The other slot's drawable must be a BitmapDrawable, or the cast throws.
	 */
	public void setImage(UploadImageView iv) {
		setImage(((BitmapDrawable) iv.mainImage.getDrawable()).getBitmap());
		setUri(iv.getUri());
		setFilePath(iv.getFilePath());
	}

	public void setImage(Bitmap bmp) {
		mainImage.setImageBitmap(bmp);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public String getUri() {
		return this.uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * filePath and url are saved only for Done. Any other state is restored with empty data, so an
	 * upload still in progress is not resumed.
	 */
	private ImageInfo toImageInfo() {
		ImageInfo myImageInfo = new ImageInfo();
		myImageInfo.state = state;
		if (State.Done == state) {
			myImageInfo.filePath = filePath;
			myImageInfo.url = uri;
		}
		return myImageInfo;
	}

	/**
	 * Calls setState before the fields are set, and reloads the picture from the saved url only
	 * when the restored state is Done.
	 */
	private void restoreFromInfo(ImageInfo imageInfo) {
		LogUtils.debug("ray", "restore image" + imageInfo);
		setState(imageInfo.state);
		this.filePath = imageInfo.filePath;
		this.uri = imageInfo.url;
		if (state == State.Done)
			ImageLoader.with(context).load(uri).into(mainImage);
	}

	/**
	 * 多张图上传的类
	 * 
	 */
	public static class UploadImageGroup {

		// 共用一个上传helper
		private ImageUploadHelper uploadHelper;
		private OnUploadImagesSizeChangeListener sizeListener;
		private OnCameraPermissionListener permissionListener;

		/**
		 * Order is the order of addImage calls. The group keeps Done slots first, then at most one
		 * Ready slot, then Hidden slots, and getUris and getFilePaths depend on that prefix.
		 */
		private List<UploadImageView> images = new ArrayList<>(5);
		/**
		 * Goes into the thousands part of every request code built here, so one activity can tell
		 * several groups apart.
		 */
		private int currentIndex;

		private UploadImageView.OnClickListener itemClickListener = new UploadImageView.OnClickListener() {

			@Override
			public void onItemClick(UploadImageView iv) {
				// Done opens the viewer at this slot's position and Ready opens the picker. Hidden
				// and Uploading taps are ignored, and the view's context must be an Activity.
				switch (iv.getState()) {
					case Hidden:
					case Uploading:
						break;
					case Done:
						openImageDisplay(images.indexOf(iv), (Activity) iv.getContext());
						break;
					case Ready:
						showPickDialog(images.indexOf(iv), (Activity) iv.getContext());
						break;
					default:
						if (LogUtils.enabled) {
							throw new RuntimeException("invalid state");
						}
						break;
				}
			}

			@Override
			public void onDeleteClick(UploadImageView iv) {
				State state = iv.getState();
				// Uploading cancels the shared helper before removing the slot, while Done only
				// removes and shifts the slot.
				if (state == State.Uploading) {
					cancelUpload(iv);
				} else if (state == State.Done) {
					removeImage(iv);
				}
			}
		};

		/**
		 * Each slot's click listener is replaced by the group's own, so any listener set earlier
		 * is lost.
		 */
		public void addImage(UploadImageView iv) {
			iv.setOnClickListener(itemClickListener);
			images.add(iv);
		}

		public void setCurrentIndex(int index) {
			currentIndex = index;
		}

		/**
		 * Returns null for an index outside the list instead of throwing.
		 */
		public UploadImageView getImage(int i) {
			if (i >= 0 && i < images.size()) {
				return images.get(i);
			}
			return null;
		}

		// 从本地图片/照相获取图片以后，上传图片到服务器
		public void handleActivityResult(int requestCode, Intent data) {
			final boolean isFromAlbum;
			// Camera results are read from the same tmpDirPath upload.jpg file that showPickDialog
			// passes as EXTRA_OUTPUT.
			String filePath = Consts.tmpDirPath + "upload.jpg";
			// A request type of 2 reads the picture from the result intent's data string, so data
			// must be non-null in that case.
			isFromAlbum = getRequestType(requestCode) == 2;
			if (isFromAlbum) {
				filePath = data.getDataString();
			}
			// getImage returns null when the decoded index is outside the list, and the calls that
			// follow assume a valid slot.
			final UploadImageView iv = getImage(getImageIndex(requestCode));

			try {
				iv.setImage(filePath);
				// The slot switches to Uploading only after the bitmap decoded. On failure it goes
				// back to Ready and the method returns before any upload starts.
				iv.setState(State.Uploading);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				iv.setState(State.Ready);
				ToastUtils.showResId(R.string.err_invalid_picture);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				iv.setState(State.Ready);
				ToastUtils.showResId(R.string.err_invalid_picture);
				return;
			}

			// A single helper is created lazily from the first slot's context and reused, which is
			// why cancelUpload and cancelAll can release it without knowing the slot.
			if (uploadHelper == null) {
				uploadHelper = new ImageUploadHelper(iv.getContext());
			}
			// The listener captures this slot, and a new one is set for every result, so callbacks
			// update the slot that started this upload.
			uploadHelper.setUploadListener(new ImageUploadHelper.UploadListener() {

				@Override
				public void onSuccess(String filePath, String uri) {
					iv.setState(State.Done);
					iv.setUri(uri);
					iv.setFilePath(filePath);

					// 显示下一个按钮
					int idx = images.indexOf(iv);
					// Reveals the next slot as the new add button, unless this slot is the last in
					// the list.
					if (idx != images.size() - 1) {
						images.get(idx + 1).setState(State.Ready);
					}

					notifySizeChanged();
				}

				@Override
				public void onError(String msg) {
					ToastUtils.showShort(msg);
					iv.setState(State.Ready);
				}
			});
			// isFromAlbum tells the helper whether filePath is a content URI string or a plain
			// file path.
			uploadHelper.uploadTrade(filePath, isFromAlbum);
		}

		/**
		 * Stops at the first slot that is not Done, so it returns only the leading run of uploaded
		 * images.
		 */
		public ArrayList<String> getFilePaths() {
			ArrayList<String> list = new ArrayList<>();
			for (UploadImageView iv : images) {
				if (iv.getState() == State.Done) {
					list.add(iv.getFilePath());
				} else {
					break;
				}
			}
			return list;
		}

		private ArrayList<String> getUris() {
			ArrayList<String> list = new ArrayList<>();
			for (UploadImageView iv : images) {
				if (iv.getState() == State.Done) {
					list.add(iv.getUri());
				} else {
					break;
				}
			}
			return list;
		}

		/**
		 * Reads back the fields packed by encodeRequestCode. For 2104 this gives source 2, type
		 * (104 / 100) = 1, and image index 4.
		 */
		public static int getSourceIndex(int requestCode) {
			return requestCode / 1000;
		}

		public static int getRequestType(int requestCode) {
			return (requestCode % 1000) / 100;
		}

		public static int getImageIndex(int requestCode) {
			return requestCode % 100;
		}

		/**
		 * Registers the group on EventBus only after the viewer starts, and only if it is not
		 * already registered, so it receives the list of images deleted there.
		 */
		private void openImageDisplay(int i, Activity activity) {
			Intent intent = UriUtils.buildViewIntent("minebex://delete_display_image");
			intent.putExtra("images", getUris());
			intent.putExtra("index", i);
			IntentHelper.startActivityZoomIn(activity, intent);
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);

		}

		/**
		 * Removes every slot whose uri matches a deleted url, one slot per url, then unregisters
		 * so later events are not handled.
		 */
		public void onEventMainThread(DeletedImagesEvent deleteImage) {
			for (String url : deleteImage.items) {
				for (UploadImageView iv : images) {
					if (TextUtils.equals(url, iv.getUri())) {
						removeImage(iv);
						break;
					}
				}
			}
			EventBus.getDefault().unregister(this);
		}

		/**
		 * indexWithinGroup becomes the last two digits of the request code, so it must stay below
		 * 100 for getImageIndex to recover it.
		 */
		private void showPickDialog(final int indexWithinGroup, final Activity activity) {
			final int imageIndex = indexWithinGroup;
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("选择图片");
			dialog.setNegativeButton(activity.getString(R.string.dialog_btn_cancel), null);
			dialog.setItems(new String[] { "照相", "本地图库" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					switch (which) {
						case 0:// 照相
							// When a permission listener is set, the camera intent is not started
							// here, and the listener gets the same indices to start it later.
							if (permissionListener != null) {
								permissionListener.onCameraPermission(activity, currentIndex, imageIndex);
								break;
							}
							intent = new Intent("android.media.action.IMAGE_CAPTURE");
							File out = new File(Consts.tmpDirPath, "upload.jpg");
							Uri uri = CommonFileProvider.getFileUri(activity, out);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							// Camera requests use type 1 and gallery requests use type 2 in the
							// hundreds digit.
							IntentHelper.safeStartActivityForResult(activity, intent,
									encodeRequestCode(currentIndex, 1, imageIndex));
							break;
						case 1:// 本地图库
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							IntentHelper.safeStartActivityForResult(activity, intent,
									encodeRequestCode(currentIndex, 2, imageIndex));
							break;
					}
				}
			});
			dialog.create().show();
		}

		/**
		 * Releases the shared helper, which stops whatever upload it is running, then removes the
		 * slot as if it were done.
		 */
		private void cancelUpload(UploadImageView iv) {
			if (uploadHelper != null) {
				uploadHelper.release();
			}
			removeImage(iv);
		}

		/**
		 * Removing the last slot only sets it to Ready. Otherwise each later slot's state and
		 * image move one step left until a Hidden slot is met. For example, [Done A, Done B,
		 * Ready, Hidden] with A removed becomes [B, Ready, Hidden, Hidden].
		 */
		private void removeImage(UploadImageView iv) {
			int idx = images.indexOf(iv);
			if (idx == images.size() - 1) { // 只用显示隐藏
				iv.setState(State.Ready);
			} else {
				int i = idx + 1;
				for (; i < images.size(); i++) { // 循环前移
					UploadImageView current = images.get(i);
					UploadImageView last = images.get(i - 1);

					last.setState(current.getState() == State.Hidden && i == idx + 1 ? State.Ready
							: current.getState());
					if (current.getState() == State.Hidden)
						break;

					if (current.getState() != State.Ready) {
						last.setImage(current);
					}
				}
				// After the shift the last slot is either a leftover Ready, which becomes Hidden,
				// or a copied Done, which becomes the new Ready add button. For example, [D,D,D,D]
				// with index 1 removed ends as [D,D,D,Ready].
				UploadImageView last = images.get(images.size() - 1);
				if (last.getState() == State.Ready) {
					last.setState(State.Hidden);
				} else if (last.getState() == State.Done) {
					last.setState(State.Ready);
				}
			}

			notifySizeChanged();
		}

		// 取消当前的上传任务
		public void cancelAll() {
			if (uploadHelper != null) {
				uploadHelper.release();
			}
		}

		/**
		 * Packs three fields into decimal digits: encodeRequestCode(2, 1, 4) = 2000 + 100 + 4 =
		 * 2104. requestType must be below 10 and imageIndex below 100, or the fields overlap when
		 * decoded.
		 */
		public static int encodeRequestCode(int sourceIndex, int requestType, int imageIndex) {
			return sourceIndex * 1000 + requestType * 100 + imageIndex;
		}

		public ArrayList<ImageInfo> getImageInfos() {
			ArrayList<ImageInfo> list = new ArrayList<>(5);
			if (images != null) {
				for (UploadImageView iv : images) {
					if (iv != null) {
						list.add(iv.toImageInfo());
					}
				}
			}
			return list;
		}

		/**
		 * list must have at least as many entries as there are slots, since it is indexed by slot
		 * position. A null entry leaves its slot unchanged.
		 */
		public void restoreImages(ArrayList<ImageInfo> list) {
			if (images != null) {
				for (int i = 0; i < images.size(); i++) {
					UploadImageView iv = images.get(i);
					if (iv != null) {
						ImageInfo imageInfo = list.get(i);
						if (imageInfo != null)
							iv.restoreFromInfo(imageInfo);
					}
				}
			}
		}

		/**
		 * Reports the number of leading Done slots, which is the same count getUris returns.
		 */
		private void notifySizeChanged() {
			if (sizeListener != null) {
				sizeListener.onSizeChanged(getUris().size());
			}
		}

		public void setOnSizeChangeListener(OnUploadImagesSizeChangeListener listener) {
			this.sizeListener = listener;
		}

		public void setOnCameraPermissionListener(OnCameraPermissionListener cameraPermissionListener) {

			this.permissionListener = cameraPermissionListener;
		}
	}

	public interface OnUploadImagesSizeChangeListener {

		/**
		 * the list is changed,and the new size is size.
		 */
		void onSizeChanged(int size);
	}

	public interface OnCameraPermissionListener {
		/**
		 * @param activity
		 * @param currentIndex
		 *            当前image view 索引
		 * @param imageIndex
		 *            image通过imageindex 找到image view
		 */
		void onCameraPermission(Activity activity, int currentIndex, int imageIndex);
	}

	/**
	 * The fields are written as state name, filePath, url, and createFromParcel reads them back in
	 * that same order.
	 */
	public static class ImageInfo implements Parcelable {
		public State state;
		public String filePath;
		public String url;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// state must be non-null. toImageInfo always copies a state, because every view gets
			// one when it is built.
			dest.writeString(state.toString());
			dest.writeString(filePath);
			dest.writeString(url);
		}

		public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
			public ImageInfo createFromParcel(Parcel in) {

				return readFromParcel(in);
			}

			public ImageInfo[] newArray(int size) {
				return newArrayOf(size);
			}

			public ImageInfo readFromParcel(Parcel in) {
				ImageInfo myImageInfo = new ImageInfo();
				// Turns the stored enum name back into a State, so renaming a constant breaks
				// restoring any parcel written before the rename.
				myImageInfo.state = State.valueOf(in.readString());
				myImageInfo.filePath = in.readString();
				myImageInfo.url = in.readString();
				return myImageInfo;

			}

			public ImageInfo[] newArrayOf(int size) {
				return new ImageInfo[size];
			}

		};

		@Override
		public String toString() {
			return String.format("State:%s,FilePath:%s,Url:%s", state, filePath, url);
		}
	}
}
