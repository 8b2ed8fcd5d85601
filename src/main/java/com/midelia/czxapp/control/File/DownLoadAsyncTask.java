/*
 * Downloads a URL into a file under the "czx" folder on external storage while showing a
 * horizontal progress dialog that cannot be cancelled, then opens the saved file. The constructor
 * builds the dialog, and onPreExecute shows it. doInBackground opens the connection, checks the
 * target path, copies the stream in 1024-byte chunks and publishes percentages. onPostExecute
 * passes the returned path to OpenFile.Execute and dismisses the dialog. An empty string means
 * failure throughout, and the connection and both streams are fields shared across the steps of
 * doInBackground.
 */
package com.midelia.czxapp.control.File;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadAsyncTask extends AsyncTask<String, Integer, String> {
	private Context context;
	/**
	 * Adds up the bytes written so far. An AsyncTask instance executes only once, so this is never
	 * reset.
	 */
	private int DownedFileLength = 0;// 记录已经下载的文件长度
	private String fileName;
	/**
	 * Joined with no separators: "/czx" + rootPath + fileName, so rootPath "/docs/" with fileName
	 * "a.pdf" gives .../czx/docs/a.pdf.
	 */
	private String rootPath;/* 要保存到的主目录 */

	private ProgressDialog mypDialog; // 进度条对话框
	private int FileLength;// 下载的文件的总长度
	private String urlString;
	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Message becomes the dialog text, and the back key cannot dismiss the dialog, so only
	 * onPostExecute closes it.
	 */
	public DownLoadAsyncTask(Context context, String urlString, String fileName,
			String SavePath, String Message) {
		this.context = context;
		this.urlString = urlString;
		this.rootPath = SavePath;
		this.fileName = fileName;
		mypDialog = new ProgressDialog(context);
		// 设置进度条风格为水平进度条
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 标题
		mypDialog.setTitle("提示");
		// 设置ProgressDialog 提示信息
		mypDialog.setMessage(Message);
		// 设置ProgressDialog 不允许按返回键取消
		mypDialog.setCancelable(false);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mypDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			URL url = new URL(urlString);
			connection = url.openConnection();
			connection.getReadTimeout();
			inputStream = connection.getInputStream();

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// Returning "" makes onPostExecute skip opening a file.
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		String savePAth = "";
		String savePathString = "";
		if (this.ExistSDCard()) {
			savePAth = Environment.getExternalStorageDirectory() + "/czx"
					+ rootPath;
			savePathString = savePAth + fileName;
			// The canonical-path check rejects names that resolve outside czx. For example,
			// rootPath "/../" with fileName "x" resolves to storage root/x, so the input stream is
			// closed and "" returned.
			File baseDir = new File(Environment.getExternalStorageDirectory(),
					"czx");
			if (!isInsideFolder(baseDir, new File(savePathString))) {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return "";
			}
		}
		File file1 = new File(savePAth);
		if (!file1.exists()) {
			file1.mkdirs();
		}

		File file = new File(savePathString);

		// 如果目标文件已经存在，则删除。产生覆盖旧文件的效果
		if (file.exists()) {
			file.delete();
		}
		// 创建保存文件
		if (!file.exists()) {

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			outputStream = new FileOutputStream(file);

			byte buffer[] = new byte[1024];// 缓冲区
			int numread;// 记录每次读取的数值

			// When the server sends no length, getContentLength returns -1 and the stream is read
			// to its end.
			FileLength = connection.getContentLength();// 获取下载的文件长度
			// With a known length the loop stops once that many bytes are written; with -1 it runs
			// until read returns -1.
			while (FileLength < 0 || DownedFileLength < FileLength) {
				numread = inputStream.read(buffer);// 先把读取的内容放到缓冲区
				if (numread == -1) {
					// 流结束；有长度时提前结束即下载不完整
					if (FileLength >= 0) {
						return "";
					}
					break;
				}
				outputStream.write(buffer, 0, numread);// 写到本地

				DownedFileLength += numread;// 加上本次读取的流的长度；
				Log.i("-------->", DownedFileLength + "");
				// 调用publishProgress（）函数，来实时更新UI
				int progress = (int) ((DownedFileLength / (float) FileLength) * 100);

				publishProgress(progress);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every exit after the copy starts, including the early "" return, so both
			// streams get closed.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return savePathString;
	}

	// 更新进度条
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mypDialog.setProgress(values[0]);

	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty result means the path was refused or the download failed, so nothing is opened.
		if (!result.equals("")) {
			Intent intent = OpenFile.Execute(result);
			// NEW_TASK is required when the context passed in is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		mypDialog.dismiss();
	}

	private boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as "czx2" from passing the prefix test
			// for "czx".
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as absent.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
}
