/*
 * Forwards each chosen path unchanged to the PathHandler singleton.
 */
package com.my.file.free.function.docmanager;

import unnamed.PathHandler;

public class DocPathListener implements DocManagerContract.PathListener {

	public DocPathListener() {
	}

	@Override
	public void onPathSelected(String targetPath) {
		PathHandler.getInstance().handlePath(targetPath);
	}

}
