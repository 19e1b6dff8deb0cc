/*
 * Builds receive paths once from TransferSession's save path when the interface initializes, so
 * later save-path changes are not seen.
 */
package com.my.file.free.function.transfer.fragment.receive;

import java.io.File;

import unnamed.TransferSession;

public interface ReceiveDirs {

    String imagesPath = TransferSession.getInstance().getSavePath() + "Images" + File.separator;
    String foldersPath = TransferSession.getInstance().getSavePath() + "Folders";
    String cachePath = TransferSession.getInstance().getSavePath();

}
