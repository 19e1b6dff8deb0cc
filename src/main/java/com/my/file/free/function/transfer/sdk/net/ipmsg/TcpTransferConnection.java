/*
 * Serves one peer's file requests over a non-blocking socket channel. registerWrite calls
 * receiveMessage and registers the channel for writing; scheduleSend then runs one ReadTask on
 * TaskRunner. Under the shared lock, that task sends whatever the last request stored by onMessage
 * asked for, then re-registers the channel for reading. processCommand checks the request against
 * offeredFiles before choosing single-file, folder, folder-entry or batch sending. Each file goes
 * out as an IpMsgCodec header message, then chunk headers and data from transferChunk. The
 * per-folder and per-batch counters roll up into completedCount, and the listener hears of
 * progress, completion and rejection.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.text.TextUtils;

import com.my.file.free.function.transfer.LogUtil;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * tcp数据传输
 */
public class TcpTransferConnection extends IpMsgConnection {

	private Selector selector;
	private SocketChannel socketChannel;
	private ReadTask readTask;
	private TUser user;
	private String filePath;
	/**
	 * File list carried by a command 524 request; each entry is checked against offeredFiles
	 * before any data is sent.
	 */
	private List<TransferFile> folderFiles;
	/**
	 * File list carried by a command 522 request; sendBatch removes its first entry while sending.
	 */
	private List<TransferFile> batchFiles;

	/**
	 * Files found in the current folder, and how many of them are finished; when they match,
	 * completedCount rises and both reset to 0.
	 */
	private int dirTotal, dirDone;
	/**
	 * Items expected for this task and items finished; processCommand reports onCompleted when the
	 * two are equal.
	 */
	private int totalItems, completedCount;
	private int batchTotal, batchDone;

	private long taskId;
	/**
	 * Cumulative bytes and total size of the current folder, reported by notifyProgress for
	 * commands 7 and 524.
	 */
	private long sentBytes, totalSize;
	private long batchSentBytes, batchTotalSize;
	/**
	 * Serialises registerWrite with ReadTask.run, so a request is never handled while the channel
	 * is being re-registered.
	 */
	private final Object lock = new Object();

	private boolean newProtocol;
	volatile boolean running = true;
	volatile boolean readScheduled = false;
	volatile boolean channelOpen = true;

	/**
	 * Reused for full 1 MiB chunks; shorter chunks get their own exact-size buffer in
	 * transferChunk.
	 */
	private final ByteBuffer writeBuffer = ByteBuffer.allocate(1048576);
	public long progressMark;
	public ConnectionManager connectionManager;
	public List<TransferFile> offeredFiles;
	/**
	 * Command of the pending request, set by onMessage; -1 after processCommand has handled it.
	 */
	private int command = -1;
	private boolean fileAlreadyExists = false;
	private boolean useTransferTo = false;
	/**
	 * When true, processCommand keeps the pending request state and still reports onCompleted.
	 */
	private boolean finishedEarly = false;

	public enum SendType {
		FILE, DIR, BATCH
	}

	public TcpTransferConnection(long taskId, TUser user, Selector selector, SocketChannel socketChannel,
			int totalItems, TransferListener listener) {
		this.taskId = taskId;
		this.selector = selector;
		this.socketChannel = socketChannel;
		this.totalItems = totalItems;
		this.listener = listener;
		this.user = user;
		// Peers at protocol version 11 or higher get the folder list first and request files later
		// (sendFolder); older peers get every file at once (sendFolderLegacy).
		this.newProtocol = (this.user.getProVersion() >= 11);
	}

	public void registerWrite() {
		synchronized (lock) {
			try {
				receiveMessage(socketChannel);
				SelectionKey key = socketChannel.register(selector, SelectionKey.OP_WRITE);
				key.attach(this);
			} catch (Exception e) {
				e.printStackTrace();
				closeConnection(socketChannel, true);
			}
		}
	}

	/**
	 * The volatile check skips the lock when a task is already queued; readTask stays non-null
	 * until onMessage clears it, so at most one task runs per decoded request.
	 */
	public void scheduleSend() {
		if (!readScheduled) {
			synchronized (lock) {
				if ((readTask == null) && running) {
					readScheduled = true;
					readTask = new TcpTransferConnection.ReadTask();
					TaskRunner.execute(readTask);
				}
			}
		}
	}

	/**
	 * Handles the pending command, then waits for the next request.
	 */
	private class ReadTask implements Runnable {
		@Override
		public void run() {
			synchronized (lock) {
				try {
					processCommand(socketChannel);

					// closeConnection inside processCommand may already have closed the socket,
					// and registering a closed channel would throw.
					if (!socketChannel.socket().isClosed()) {
						SelectionKey key = socketChannel.register(selector, SelectionKey.OP_READ);
						key.attach(TcpTransferConnection.this);
					}
				} catch (Exception e) {
					closeConnection(socketChannel, true);
				}
				// Cleared even after a failure, so a later scheduleSend is not blocked by this
				// flag.
				readScheduled = false;
			}
		}
	}

	private void processCommand(SocketChannel socketChannel) throws Exception {
		// Nothing is sent unless a request stored a path or batch list and cancel has not been
		// called.
		if ((!TextUtils.isEmpty(filePath) || batchFiles != null) && running) {
			if (!isRequestOffered()) {
				closeConnection(socketChannel, true);
				return;
			}
			finishedEarly = false;
			if (command == 6) {
				sendSingleFile(socketChannel);
			} else if (command == 7) {
				if (newProtocol) {
					finishedEarly = false;
					sendFolder(socketChannel);
				} else {
					sendFolderLegacy(socketChannel);
				}
			} else if (command == 524) {
				sendFolderEntries(socketChannel);
			} else if (command == 522) {
				sendBatchList(socketChannel);
			} else if (command == 517) {
			}

			// Clearing filePath and batchFiles makes the guard above false, so a second run
			// without a new message sends nothing.
			if (!finishedEarly) {
				command = -1;
				batchFiles = null;
				filePath = null;
				fileAlreadyExists = false;

				if (completedCount == totalItems) {
					if (listener != null) {
						listener.onCompleted(taskId);
					}
					long endTime = System.currentTimeMillis();
				}
			} else if (listener != null) {
				listener.onCompleted(taskId);
			}
		}
	}

	/**
	 * Whether the pending request names only what was offered to this peer: an offered file or
	 * batch entry, or a file under an offered folder.
	 */
	private boolean isRequestOffered() throws IOException {
		// Command 522 has no single path to check, so only its listed files are checked; command
		// 524 needs both its folder path and every listed file to be offered.
		if (command != 522 && !isOffered(filePath)) {
			return false;
		}
		List<TransferFile> listed = command == 522 ? batchFiles : command == 524 ? folderFiles : null;
		if (listed != null) {
			for (TransferFile file : listed) {
				if (!isOffered(file.path)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isOffered(String path) throws IOException {
		if (path == null || offeredFiles == null) {
			return false;
		}
		// Canonical paths resolve ".." and links, so "/a/b/../c" matches an offered "/a/c";
		// appending the separator keeps "/a/cd" from counting as inside folder "/a/c".
		String target = new File(path).getCanonicalPath();
		for (TransferFile offered : offeredFiles) {
			// A batch offer is matched by its sub-files, and any other offer by its own path.
			List<TransferFile> entries = offered instanceof BatchTransferFile
					? ((BatchTransferFile) offered).subFileLst : Collections.singletonList(offered);
			for (TransferFile entry : entries) {
				File file = new File(entry.path);
				if (target.equals(file.getCanonicalPath())
						|| (file.isDirectory() && target.startsWith(file.getCanonicalPath() + File.separator))) {
					return true;
				}
			}
		}
		return false;
	}

	private void sendBatchList(SocketChannel socketChannel) throws Exception {
		if (batchFiles != null) {
			// Sets the count that sendBatch and sendFile compare batchDone against to tell when
			// the batch is finished.
			batchTotal = batchFiles.size();
		}

		String encodeBatch = IpMsgCodec.encodeBatch(batchFiles);
		sendMessage(socketChannel, (byte) 1, encodeBatch.getBytes("UTF-8"));
		sendBatch(socketChannel, batchFiles);
	}

	private void sendSingleFile(SocketChannel socketChannel) throws Exception {
		File file = new File(filePath);
		// Inverted flag: 0 when the file exists, 1 when it is missing, as passed to the encoder.
		int exists = file.exists() ? 0 : 1;
		String encodeFile = IpMsgCodec.encodeFile(filePath, null, file.length(), exists, fileAlreadyExists);
		sendMessage(socketChannel, (byte) 1, encodeFile.getBytes("UTF-8"));

		// The peer already has the file, so full progress is reported and the item counts as done
		// without sending any data.
		if (fileAlreadyExists) {
			notifyProgress(file.length(), file.length());
			completedCount++;
		} else if (exists != 1) {
			sendFile(socketChannel, file, SendType.FILE);
		} else {
			completedCount++;
			if (listener != null) {
				listener.onFileRejected(taskId, filePath);
			}
		}
	}

	/**
	 * Sends only the folder's file list; the files follow on request.
	 */
	private void sendFolder(SocketChannel socketChannel) throws Exception {
		File folder = new File(filePath);
		int notFound = folder.exists() ? 0 : 1;

		ArrayList<TransferFile> tfList = new ArrayList<TransferFile>();
		// dirTotal is set here so that later requests for single entries can tell when the whole
		// folder is done.
		collectFiles(tfList, folder);
		dirTotal = tfList.size();

		String encodeFolder = IpMsgCodec.encodeFolder(folder.getAbsolutePath(), notFound, tfList);
		sendMessage(socketChannel, (byte) 1, encodeFolder.getBytes("UTF-8"));

		// An empty folder counts as done at once, because the peer will never request any file
		// from it.
		if (folder != null && folder.isDirectory() && folder.listFiles().length == 0) {
			completedCount++;
		} else if (notFound == 1) {
			completedCount++;
			if (listener != null) {
				listener.onFileRejected(taskId, filePath);
			}
		}
	}

	private void sendFolderEntries(SocketChannel socketChannel) throws Exception {
		File folder = new File(filePath);
		int notFound = folder.exists() ? 0 : 1;

		// Sends the requested entries of a folder whose list was sent earlier by sendFolder.
		if (notFound != 1) {
			sendFileList(socketChannel, folder, folderFiles);
		} else {
			completedCount++;
			if (listener != null) {
				listener.onFileRejected(taskId, filePath);
			}
		}
	}

	/**
	 * Sends the folder's file list followed directly by all its files.
	 */
	private void sendFolderLegacy(SocketChannel socketChannel) throws Exception {
		File folder = new File(filePath);
		int notFound = folder.exists() ? 0 : 1;

		ArrayList<TransferFile> tfList = new ArrayList<TransferFile>();
		collectFiles(tfList, folder);
		dirTotal = tfList.size();

		String encodeFolder = IpMsgCodec.encodeFolder(folder.getAbsolutePath(), notFound, tfList);
		sendMessage(socketChannel, (byte) 1, encodeFolder.getBytes("UTF-8"));

		if (notFound != 1) {
			sendFolderFiles(socketChannel, folder, tfList);
		} else {
			completedCount++;
			if (listener != null) {
				listener.onFileRejected(taskId, filePath);
			}
		}
	}

	/**
	 * Walks the tree depth first and adds only non-directories; a folder that cannot be listed
	 * returns null and is skipped.
	 */
	private void collectFiles(ArrayList<TransferFile> tfList, File folder) {
		File[] listFiles = folder.listFiles();
		if (listFiles == null) {
			return;
		}
		for (File file : listFiles) {
			if (file.isDirectory()) {
				collectFiles(tfList, file);
			} else {
				TransferFile tfile = new TransferFile();
				tfile.path = file.getAbsolutePath();
				tfile.name = file.getName();
				tfile.size = file.length();
				tfList.add(tfile);
			}
		}
	}

	public void sendFolderFiles(SocketChannel socketChannel, File folder, ArrayList<TransferFile> tfList)
			throws Exception {
		// totalSize is the sum of all file sizes, so progress is reported for the folder as a
		// whole.
		if (tfList.size() > 0) {
			this.sentBytes = 0L;
			this.totalSize = 0L;
			for (TransferFile tFile : tfList) {
				this.totalSize += tFile.size;
			}

			// the first file's header is already part of the folder message
			TransferFile tFile = tfList.remove(0);
			sendFile(socketChannel, new File(tFile.path), SendType.DIR);

			for (TransferFile tmp : tfList) {
				File file = new File(tmp.path);
				int exists = file.exists() ? 0 : 1;
				String encodeFile = IpMsgCodec.encodeFile(tmp.path, folder.getAbsolutePath(), file.length(), exists,
						false);

				// Cancellation is checked before each header, so a cancel takes effect between
				// files.
				if (!running) {
					break;
				}

				sendMessage(socketChannel, (byte) 1, encodeFile.getBytes("UTF-8"));
				if (exists != 1) {
					sendFile(socketChannel, file, SendType.DIR);
				} else {
					// A file that has gone missing still counts toward dirTotal, so the folder can
					// still complete.
					dirDone++;
					if (dirDone == dirTotal) {
						completedCount++;
						dirDone = 0;
						dirTotal = 0;
					}
				}
			}
		} else {
			LogUtil.info(tag, "send empty dir: " + taskId + ", " + folder.getAbsolutePath());
			completedCount++;
			if (listener != null) {
				listener.onFileProgress(taskId, folder.getAbsolutePath(), 100L, 100L);
			}
		}
	}

	public void sendFileList(SocketChannel socketChannel, File folder, List<TransferFile> fileList) throws Exception {
		if (fileList.size() > 0) {
			// Resets dirDone but keeps the dirTotal set by sendFolder for the same folder.
			this.dirDone = 0;
			this.sentBytes = 0L;
			this.totalSize = 0L;

			for (TransferFile tFile : fileList) {
				this.totalSize += tFile.size;
			}

			for (TransferFile tmp : fileList) {
				File file = new File(tmp.path);
				int exists = file.exists() ? 0 : 1;
				String encodeFile = IpMsgCodec.encodeFile(tmp.path, folder.getAbsolutePath(), file.length(), exists,
						tmp.isAlreadyExists);

				if (!running) {
					break;
				}

				sendMessage(socketChannel, (byte) 1, encodeFile.getBytes("UTF-8"));
				// The peer reports it already has this file: only the header is sent, and its size
				// still adds to sentBytes.
				if (tmp.isAlreadyExists) {
					sentBytes += file.length();
					notifyProgress(file.length(), file.length());
					dirDone++;
					if (dirDone == dirTotal) {
						completedCount++;
						dirDone = 0;
						dirTotal = 0;
					}
				} else {
					if (exists != 1) {
						sendFile(socketChannel, file, SendType.DIR);
					} else {
						dirDone++;
						if (dirDone == dirTotal) {
							completedCount++;
							dirDone = 0;
							dirTotal = 0;
						}
					}

				}

			}
		} else {
			LogUtil.info(tag, "send empty dir: " + taskId + ", " + folder.getAbsolutePath());
			if (listener != null) {
				listener.onFileProgress(taskId, folder.getAbsolutePath(), 100L, 100L);
			}
		}
	}

	public void sendBatch(SocketChannel socketChannel, List<TransferFile> fileList) throws Exception {
		if (fileList != null && fileList.size() > 0) {
			this.batchTotalSize = 0L;
			this.batchSentBytes = 0L;

			for (TransferFile tFile : fileList) {
				this.batchTotalSize += tFile.size;
			}

			// the first file's header is already part of the batch message
			TransferFile first = fileList.remove(0);
			File file = new File(first.path);
			if (first.isAlreadyExists) {
				batchSentBytes += file.length();
				batchDone++;
				notifyProgress(file.length(), file.length());

				if (batchDone == batchTotal) {
					completedCount++;
					batchDone = 0;
					batchTotal = 0;
				}
			} else {
				sendFile(socketChannel, file, SendType.BATCH);
			}

			for (TransferFile tmp : fileList) {
				File tmp_file = new File(tmp.path);
				int exists = tmp_file.exists() ? 0 : 1;
				String encodeFile = IpMsgCodec.encodeFile(tmp.path, null, tmp_file.length(), exists,
						tmp.isAlreadyExists);

				if (!running) {
					break;
				}

				sendMessage(socketChannel, (byte) 1, encodeFile.getBytes("UTF-8"));
				if (tmp.isAlreadyExists) {
					batchSentBytes += tmp_file.length();
					batchDone++;
					notifyProgress(tmp_file.length(), tmp_file.length());

					if (batchDone == batchTotal) {
						completedCount++;
						batchDone = 0;
						batchTotal = 0;
					}
				} else {
					if (exists != 1) {
						sendFile(socketChannel, tmp_file, SendType.BATCH);
					} else {
						batchDone++;
						if (batchDone == batchTotal) {
							completedCount++;
							batchDone = 0;
							batchTotal = 0;
						}
					}

				}

			}
		} else {
			LogUtil.info(tag, "send empty batch list: " + taskId + ", ");
			if (listener != null) {
			}
		}
	}

	/**
	 * Sends the file in chunks of at most 1 MB and counts it as done when all chunks went out.
	 */
	public void sendFile(SocketChannel socketChannel, File file, SendType type) throws Exception {
		FileInputStream fis = null;
		FileChannel fileChannel = null;
		long count = 0L;
		// The size is read once; bytes added to the file after this point are not sent.
		long size = file.length();

		try {
			fis = new FileInputStream(file);
			fileChannel = fis.getChannel();

			long startIndex = count;
			// Example: 2621440 bytes goes out as 1048576, 1048576, then the remaining 524288
			// through the else branch. An empty file sends no chunk but still counts as done.
			while (true) {
				long tmp = size - startIndex;
				if (tmp > 1048576L) {
					startIndex = transferChunk(socketChannel, fileChannel, startIndex, size, 1048576);
				} else {
					int rem = (int) (size - startIndex);
					if (rem > 0) {
						startIndex = transferChunk(socketChannel, fileChannel, startIndex, size, rem);
					}
					break;
				}
				if (startIndex == -1) {
					break;
				}
			}
			// The file counts as done only if no chunk returned -1; the counter it moves depends
			// on the send type.
			if (startIndex != -1) {
				if (type == SendType.FILE) {
					completedCount++;
				} else if (type == SendType.DIR) {
					dirDone++;
					if (dirDone == dirTotal) {
						completedCount++;
						dirDone = 0;
						dirTotal = 0;
					}
				} else if (type == SendType.BATCH) {
					batchDone++;
					if (batchDone == batchTotal) {
						completedCount++;
						batchDone = 0;
						batchTotal = 0;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one chunk with its header to the socket.
	 *
	 * @return the new file offset, or -1 if the transfer was cancelled or failed
	 */
	private long transferChunk(SocketChannel socketChannel, FileChannel fileChannel, long start, long fileSize,
			int sendSize) throws Exception {
		// Cancellation is checked once per chunk, before its header is written.
		if (!running) {
			return -1L;
		}

		long writeSize = 0L;
		long localMark = 0L;
		boolean finished = false;
		int noDataAvailCount = 0;
		int tryAgainCount = 0;
		long beginMillis = 0L;
		long deltaSum = 0L;

		try {
			// The chunk header carries this chunk's byte count, which the data written below must
			// match.
			sendHeader(socketChannel, (byte) 0, sendSize);
			ByteBuffer buffer = writeBuffer;
			if (!useTransferTo) {
				// After the 1 MiB reuse, a full chunk leaves the limit at 1048576. A smaller final
				// chunk needs its own buffer so the read loop fills exactly sendSize bytes.
				if (sendSize != writeBuffer.limit()) {
					buffer = ByteBuffer.allocate(sendSize);
				}
				((Buffer) buffer).clear();
				while (buffer.hasRemaining()) {
					fileChannel.read(buffer);
				}
				((Buffer) buffer).flip();
			}
			finished = false;
			beginMillis = System.currentTimeMillis();
			while (!finished) {
				try {
					if (!useTransferTo) {
						writeSize = socketChannel.write(buffer);
					} else {
						writeSize = fileChannel.transferTo(start, sendSize, socketChannel);
					}

					// Back-off on a full socket: sleeps 1, 4, 9 ... ms (count squared), capped at
					// 128 ms from the 12th zero write, and gives up after 256 zero writes in a
					// row.
					if (writeSize == 0L) {
						// If at least 15 non-empty writes happened before a stall, progress is
						// reported during the wait.
						if (localMark >= 15) {
							localMark = 0;
							notifyProgress(start, fileSize);
						}

						noDataAvailCount++;
						if (noDataAvailCount >= 256) {
							throw new Exception("socket disconnected!!");
						}

						deltaSum = (noDataAvailCount * noDataAvailCount);
						if (deltaSum <= 0)
							deltaSum = 1L;
						if (deltaSum > 128)
							deltaSum = 128L;
						try {
							// if noDataAvailCount <= 256 sleep 1ms to 128ms
							Thread.sleep(deltaSum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (writeSize > 0L) {
						localMark++;
						noDataAvailCount = 0;
					}
					// sendSize shrinks after each write, so the last partial write that covers the
					// rest ends the loop.
					if (writeSize == sendSize) {
						finished = true;
					}
					start += writeSize;
					tryAgainCount = 0;

					// Adds to the folder or batch total, depending on which request is being
					// served.
					if (command == 7 || command == 524) {
						sentBytes += writeSize;
					} else if (command == 522) {
						batchSentBytes += writeSize;
					}

					sendSize -= (int) writeSize;
				} catch (IOException e) {
					// A "Try again" failure sleeps tryAgainCount squared, halved and clamped to
					// 1..128 ms (e.g. 1 -> 1 ms, 4 -> 8 ms). It throws once 30 s have passed since
					// this chunk began.
					if (e.getMessage() != null && e.getMessage().contains("Try again")) {
						tryAgainCount++;
						deltaSum = tryAgainCount * tryAgainCount;
						try {
							deltaSum = deltaSum / 2;
							if (deltaSum <= 0)
								deltaSum = 1L;
							if (deltaSum > 128)
								deltaSum = 128L;
							Thread.sleep(deltaSum);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						if (System.currentTimeMillis() - beginMillis > 30000) {
							throw new ReadWriteTimeoutException("write time out!");
						}
					} else {
						// Any other write failure tries receiveMessage and keeps retrying the
						// write; if receiving also fails, the connection closes and -1 ends the
						// file.
						try {
							receiveMessage(socketChannel);
						} catch (Exception ex) {
							ex.printStackTrace();
							closeConnection(socketChannel, true);
							return -1L;
						}
					}
				}
			}
		} catch (IOException e) {
			// A timeout is passed up to ReadTask, which closes the connection; other failures
			// return -1.
			if (e instanceof ReadWriteTimeoutException) {
				throw e;
			} else {
				try {
					receiveMessage(socketChannel);
				} catch (IOException e1) {
					e1.printStackTrace();
					closeConnection(socketChannel, true);
				}
			}
			return -1L;
		}

		if (finished) {
			notifyProgress(start, fileSize);
		}
		return start;
	}

	/**
	 * For folder and batch requests the arguments are ignored and cumulative totals are reported;
	 * for command 6 the arguments are passed through.
	 */
	private void notifyProgress(long writeSize, long fileSize) {

		if (command == 7 || command == 524) {
			if (listener != null) {
				listener.onFileProgress(taskId, filePath, sentBytes, totalSize);
			}
		} else if (command == 522) {
			if (listener != null) {
				listener.onFileProgress(taskId, filePath, batchSentBytes, batchTotalSize);
			}
		} else if (command == 6 && listener != null) {
			listener.onFileProgress(taskId, filePath, writeSize, fileSize);
		}
	}

	/**
	 * dueToError decides whether the listener hears onRejected; onMessage closes without it after
	 * reporting onFailed itself.
	 */
	private void closeConnection(SocketChannel socketChannel, boolean dueToError) {
		LogUtil.info(tag, "close connection with client");

		if (listener != null && dueToError) {
			listener.onRejected(taskId);
		}

		connectionManager.removeConnection(taskId);

		SelectionKey key = socketChannel.keyFor(selector);
		if (key != null) {
			// Cancelling the key and waking the selector makes a blocked select loop drop this
			// channel at once.
			key.cancel();
			selector.wakeup();
		}

		// channelOpen makes sure the close is attempted only once, even if several error paths
		// call this.
		if (channelOpen) {
			channelOpen = false;
			if (socketChannel.isOpen()) {
				try {
					socketChannel.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onMessage(SocketChannel socketChannel, byte[] bytes) throws UnsupportedEncodingException {
		String data = null;
		data = new String(bytes, "UTF-8");
		UdpMessage2 rawMessage = IpMsgCodec.decode(data);
		command = rawMessage.commandNo;

		if (rawMessage.commandNo == 6) {
			filePath = rawMessage.filePath;
			readTask = null;
			fileAlreadyExists = rawMessage.fileExists;
		} else if (rawMessage.commandNo == 7) {
			filePath = rawMessage.filePath;
			readTask = null;
		} else if (rawMessage.commandNo == 524) {
			filePath = rawMessage.filePath;
			readTask = null;
			folderFiles = rawMessage.fileList;
		} else if (rawMessage.commandNo == 522) {
			readTask = null;
			filePath = rawMessage.filePath;
			batchFiles = rawMessage.fileList;
		} else if (rawMessage.commandNo == 517
				&& (rawMessage.filePath == null || rawMessage.filePath.length() == 0)) {
			if (listener != null) {
				listener.onFailed(taskId);
			}
			closeConnection(socketChannel, false);
		}
	}

	@Override
	public void onCommand(SocketChannel socketChannel, int commandNo) {

	}

	/**
	 * Loops check running between files and before each chunk, so a transfer already in progress
	 * stops at the next check.
	 */
	public void cancel() {
		running = false;
		LogUtil.info(tag, "cancel send file");
	}
}
