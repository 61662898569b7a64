/*
 * Tracks a pending configuration change as a list of entries keyed by config location, stages
 * edited file content under the changes root's current/ folder, and promotes or reverts it.
 * writeChange stores staged content and records the entry. finalizeChange backs up the live files
 * under change-<version>/, writes this log there as changelog.xml, copies the staged files over
 * the live ones under the properties root, reloads each one through its service, then resets this
 * object, saves it as the current log and empties current/. rollback copies a backed-up version's
 * files into current/ as new staged changes and deletes that version's backup folder.
 * resolveWithin checks each path built from a config location so that it stays inside its base
 * directory.
 */
package com.bt.platform.web.tools.config;

import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.services.utils.xml.JAXMappingCache;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Instances are read from and written to changelog.xml files with CastorUtils and the manager's
 * mapping file.
 */
public class ChangeLog implements Serializable {
	private static Logger logger = Logger.getLogger(ChangeLog.class);

	/**
	 * Entries are unique by config location, since ChangeLogEntry equality compares only that; the
	 * add paths replace a match instead of appending a second one.
	 */
	private List<ChangeLogEntry> changeLogEntries;
	private String version;
	private String description;
	private long timestamp;
	private boolean isRollback;
	/**
	 * Null until versions are set or added, and getRollbackVersions returns null in that case.
	 */
	private List<String> rollbackVersions;

	public ChangeLog() {
		changeLogEntries = new ArrayList<ChangeLogEntry>();
	}

	public List<ChangeLogEntry> getChangeLogEntries() {
		return changeLogEntries;
	}

	public Iterator<ChangeLogEntry> iterateChangeLogEntry() {
		return this.changeLogEntries.iterator();
	}

	public void addChangeLogEntry(ChangeLogEntry entry) {
		changeLogEntries.add(entry);
	}

	/**
	 * Merges entries: one whose config location is already present replaces the stored one in
	 * place, others are appended, so the order of first appearance is kept. A null list is
	 * ignored.
	 */
	public void addChangeLogEntries(List<ChangeLogEntry> entries) {
		if (entries != null) {
			for (ChangeLogEntry entry : entries) {
				int index = changeLogEntries.indexOf(entry);
				if (index >= 0) {
					changeLogEntries.set(index, entry);
				} else {
					changeLogEntries.add(entry);
				}
			}
		}

	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isRollback() {
		return isRollback;
	}

	public void setRollback(boolean isRollback) {
		this.isRollback = isRollback;
	}

	/**
	 * Joins the versions with commas and then cuts the trailing comma, so [v1, v2] gives "v1,v2".
	 */
	public String getRollbackVersions() {
		StringBuilder sb = null;
		if (this.rollbackVersions != null) {
			sb = new StringBuilder();
			for (int i = 0; i < this.rollbackVersions.size(); i++) {
				sb.append(this.rollbackVersions.get(i)).append(",");
			}
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
		return null;
	}

	/**
	 * Splits on commas into a fresh list that replaces any earlier one; StringTokenizer skips
	 * empty tokens, so "a,,b" gives [a, b].
	 */
	public void setRollbackVersions(String versions) {
		StringTokenizer st = new StringTokenizer(versions, ",");
		this.rollbackVersions = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			this.rollbackVersions.add(token);
		}
	}

	public void addRollbackVersion(String version) {
		if (this.rollbackVersions == null) {
			this.rollbackVersions = new ArrayList<String>();
		}
		this.rollbackVersions.add(version);
	}

	public List<String> getRollbackVersionList() {
		return this.rollbackVersions;
	}

	/**
	 * Resets the log to its empty state after a finalize; the entry list is emptied in place, so a
	 * list obtained earlier from getChangeLogEntries is empty too.
	 */
	void clear() {
		this.version = null;
		this.description = null;
		this.timestamp = 0L;
		this.isRollback = false;
		this.rollbackVersions = null;
		this.changeLogEntries.clear();
	}

	/**
	 * Writes content to changesRoot/current/<configLocation>, overwriting any earlier staged copy,
	 * then adds or replaces the entry. The entry is recorded only after the write succeeds, and
	 * any failure is logged and wrapped. The log itself is not saved here; the manager's
	 * addChangeLogEntry saves it.
	 */
	public void writeChange(ChangeLogEntry logEntry, String content)
			throws ConfigurationChangeException {
		String changesRoot = ConfigurationChangeManager.getChangesRoot();
		String configLocation = logEntry.getConfigLocation();
		String dirName = changesRoot + "current/";
		Writer w = null;
		String fileName = null;
		try {
			// A location such as ../x.xml that escapes current/ fails here with an IOException.
			fileName = resolveWithin(dirName, configLocation);
			// Need to create the directory structure
			File file = new File(fileName);
			if (!file.exists()) {
				// Parent folders for nested locations such as a/b.xml are created before the file.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			// false means the staged file is overwritten, not appended to.
			w = new BufferedWriter(new FileWriter(fileName, false));
			w.write(content);
			w.flush();
			// Update the change log entries
			int index = this.changeLogEntries.indexOf(logEntry);
			if (index >= 0) {
				this.changeLogEntries.set(index, logEntry);
			} else {
				this.changeLogEntries.add(logEntry);
			}
		} catch (Exception e) {
			logger.error("Exception in writing change for the version "
					+ this.version, e);
			throw new ConfigurationChangeException(
					"Exception in writing change for the version "
							+ this.version, e);
		} finally {
			try {
				w.close();
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	/**
	 * Order matters: the live files are copied to change-<version>/ before they are overwritten,
	 * so a later rollback of this version can restore them. The log is written there before
	 * clear() empties its entries. The version must already be set because it names the backup
	 * folder; the manager sets it before calling this.
	 */
	public void finalizeChange() throws ConfigurationChangeException {
		try {
			// Set first so the backed-up changelog.xml carries the finalize time.
			this.timestamp = Calendar.getInstance().getTime().getTime();
			String propRoot = ConfigurationChangeManager.getPropertiesRoot();
			String changesRoot = ConfigurationChangeManager.getChangesRoot();
			if (logger.isInfoEnabled()) {
				logger.info("Finalizing change for the version: " + this.version);
			}
			// To restore for rollback save the existing config data
			for (int i = 0; i < this.changeLogEntries.size(); i++) {
				ChangeLogEntry entry = this.changeLogEntries.get(i);
				String configLocation = entry.getConfigLocation();
				String srcFileName = resolveWithin(propRoot, configLocation);
				// The backup keeps the same relative location under change-<version>/, which
				// rollback relies on to find each file.
				String destDirName = changesRoot + "change-" + this.version + "/";
				String destFileName = resolveWithin(destDirName, configLocation);
				// Need to create the directory structure
				File file = new File(destFileName);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				FileInputStream fis = new FileInputStream(srcFileName);
				FileOutputStream fos = new FileOutputStream(destFileName, false);
				FileUtils.copyStreamContent(fis, fos);
			}

			// Save the current change log
			writeCurrentChangeLogToBackup();
			// Update the new configuration files
			for (int i = 0; i < this.changeLogEntries.size(); i++) {
				ChangeLogEntry entry = this.changeLogEntries.get(i);
				String configLocation = entry.getConfigLocation();
				// Staged copies in current/ replace the live files under the properties root.
				String srcFileName = resolveWithin(changesRoot + "current/", configLocation);
				String destFileName = resolveWithin(propRoot, configLocation);

				FileInputStream fis = new FileInputStream(srcFileName);
				FileOutputStream fos = new FileOutputStream(destFileName, false);
				FileUtils.copyStreamContent(fis, fos);

			}

			// Reload the configurations
			for (int i = 0; i < this.changeLogEntries.size(); i++) {
				ChangeLogEntry entry = this.changeLogEntries.get(i);
				String configLocation = entry.getConfigLocation();
				// Each service re-reads its location; for XML mappings the cached mapping is only
				// removed.
				loadConfiguration(entry.getType(), configLocation);
			}
			// once change has been incorporated, we remove the change information
			this.clear();
			// Saved after clear(), so current/changelog.xml holds no entries and the next pending
			// change starts empty.
			ConfigurationChangeManager.getInstance().saveCurrentChangeLog(this);
			// Removes the staged files but keeps the changelog.xml just saved.
			deleteCurrentFolderChanges(changesRoot + "current");
		} catch (Exception e) {
			logger.error("Exception in finalizing", e);
			throw new ConfigurationChangeException("Exception in finalizing", e);
		}

	}

	/**
	 * Stages this version's backed-up files through writeChange into current/, then deletes
	 * change-<version>/. The restored files reach the live root only when a later finalize runs. A
	 * missing backup file aborts with a ConfigurationChangeException, which is rethrown as is;
	 * files staged before it remain in current/.
	 */
	public void rollback() throws ConfigurationChangeException {
		try {
			String changesRoot = ConfigurationChangeManager.getChangesRoot();
			for (int j = 0; j < this.changeLogEntries.size(); j++) {
				ChangeLogEntry entry = this.changeLogEntries.get(j);
				String fileName = resolveWithin(new StringBuilder(changesRoot)
						.append("change-").append(this.version).append("/")
						.toString(), entry.getConfigLocation());
				String content = loadContent(fileName);
				if (content == null) {
					logger.error("Configuration file not found:" + fileName);
					throw new ConfigurationChangeException(
							"Configuration file not found:" + fileName);
				}
				// UPdate the current change log entries
				writeChange(entry, content);
			}

			// Remove the change version information
			File f = new File(changesRoot + "change-" + this.version);
			// Deleting the folder also removes its changelog.xml, so this version can no longer be
			// loaded or rolled back again.
			deleteFiles(f);
		} catch (Exception e) {
			logger.error("Exception in rollback for version: " + this.version, e);
			if (e instanceof ConfigurationChangeException) {
				throw (ConfigurationChangeException) e;
			} else {
				throw new ConfigurationChangeException(
						"Exception in rollback for version: " + this.version, e);
			}
		}
	}

	/**
	 * Chooses which service reloads the location from the entry type. CAPABILITY_DEFINITION and a
	 * null type have no branch and end in IllegalArgumentException, which finalizeChange wraps.
	 */
	private void loadConfiguration(ConfigurationType type, String configLocation)
			throws InvalidConfigurationException {
		if (type == ConfigurationType.PROCESS_DEFINITION) {
			ProcessManager.getInstance().reloadRepository(configLocation);
		} else if (type == ConfigurationType.RULE_DEFINITION) {
			RuleRepositoryCache.getInstance().reload(configLocation);
		} else if (type == ConfigurationType.EVENT_DEFINITION) {
			CapabilityManager.getInstance().reloadEventDefinitions(configLocation);
		} else if (type == ConfigurationType.XML_MAPPING_DEFINITION) {
			JAXMappingCache.getInstance().removeMapping(configLocation);
		} else {
			throw new IllegalArgumentException("Invalid configuration: " + type);
		}
	}

	private void writeCurrentChangeLogToBackup() throws Exception {
		String changesRoot = ConfigurationChangeManager.getChangesRoot();
		String fileName = changesRoot + "change-" + this.version
				+ "/changelog.xml";
		Writer w = null;
		try {
			w = new BufferedWriter(new FileWriter(fileName, false));
			CastorUtils.marshal(ConfigurationChangeManager.MAPPING_FILE_PATH,
					this, w);
		} catch (Exception e) {
			logger.error(
					"Exception in writing current change log to backup",
					e);
			throw e;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Joins dirName and location, then checks that the canonical result lies under the canonical
	 * dirName. A separator is appended to the base so that a sibling such as current2 does not
	 * pass as inside current. Example: base /c/current/ with location ../x.xml resolves to
	 * /c/x.xml and fails. The joined string is returned without canonicalizing.
	 */
	private static String resolveWithin(String dirName, String location)
			throws IOException {
		String fileName = dirName + location;
		File base = new File(String.valueOf(dirName)).getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Configuration location is outside of "
					+ dirName + ": " + location);
		}
		return fileName;
	}

	/**
	 * Reads the whole file in 2048-char chunks; returns null when the file does not exist, which
	 * rollback treats as a missing backup.
	 */
	private String loadContent(String absFileName) throws Exception {
		File f = new File(absFileName);
		if (f.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(f));
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[2048];
			int length = -1;
			while ((length = br.read(buf)) != -1) {
				sb.append(buf, 0, length);
			}
			br.close();
			return sb.toString();
		}
		return null;
	}

	/**
	 * Deletes each child of the folder except a plain file named changelog.xml; subfolders are
	 * removed recursively.
	 */
	private void deleteCurrentFolderChanges(String folderName) {
		File f = new File(folderName);
		File[] children = f.listFiles();
		for (int i = 0; i < children.length; i++) {
			File child = children[i];
			// We need to retain the changelog
			if (!child.isFile() || !child.getName().equals("changelog.xml")) {
				deleteFiles(child);
			}
		}

	}

	/**
	 * Deletes depth-first, children before f, because File.delete fails on a non-empty directory.
	 * For a plain file, list() returns null and only f is deleted.
	 */
	private void deleteFiles(File f) {
		System.out.println("Delete files " + f.getName());
		String[] children = f.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File child = new File(f, children[i]);
				if (child.isFile()) {
					child.delete();
				} else {
					deleteFiles(child);
				}

			}
		}

		f.delete();

	}

}
