/*
 * Singleton entry point to the change workflow, with all files under the changes.root system
 * property. The pending change lives in current/changelog.xml and is read from disk again on each
 * call rather than held in memory. addChangeLogEntry stages content through ChangeLog.writeChange
 * and saves the log; finalizeChange names the version, promotes the change and records it in
 * changehistory.log; rollback stages the backups of chosen versions as a new pending change
 * flagged as a rollback. changehistory.log is a comma-separated list with the newest version
 * first.
 */
package com.bt.platform.web.tools.config;

import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurationChangeManager implements Serializable {
	/**
	 * Castor mapping used for each changelog.xml read and write, ChangeLog's backup copy included.
	 */
	static final String MAPPING_FILE_PATH = "com/bt/platform/web/tools/config/ConfigurationChanges-Mapping.xml";
	private static Logger logger = Logger.getLogger(ConfigurationChangeManager.class.getName());
	/**
	 * Cap on older versions kept when changehistory.log is rewritten after a rollback.
	 */
	public static int MAX_BACKUP_VERSIONS = 1000;

	private static ConfigurationChangeManager instance = new ConfigurationChangeManager();

	public static ConfigurationChangeManager getInstance() {
		return instance;
	}

	public ChangeLog getCurrentChange() throws ConfigurationChangeException {
		try {
			return loadCurrentChangeLog();

		} catch (Exception e) {
			logger.error("Exception in getting ChangeLog", e);
			throw new ConfigurationChangeException("Exception in getting ChangeLog", e);
		}
	}

	/**
	 * Loads or creates the pending log, stages the content and saves the log, so the new entry is
	 * kept between calls.
	 */
	public ChangeLog addChangeLogEntry(ChangeLogEntry logEntry, String content)
			throws ConfigurationChangeException {
		try {
			ChangeLog currentChange = loadCurrentChangeLog();
			if (currentChange == null) {
				currentChange = new ChangeLog();
			}
			currentChange.writeChange(logEntry, content);
			saveCurrentChangeLog(currentChange);
			return currentChange;
		} catch (Exception e) {
			logger.error("Exception in adding ChangeLog", e);
			throw new ConfigurationChangeException("Exception in adding ChangeLog", e);
		}
	}

	/**
	 * Reads changehistory.log one character at a time, splits on commas and loads each version's
	 * backed-up log, stopping once 20 have been found. Versions with no log are logged and not
	 * counted. Returns null rather than an empty list when changes.root is unset or the history
	 * file is absent.
	 */
	public List<ChangeLog> getPreviousChanges() throws ConfigurationChangeException {
		try {
			ArrayList<ChangeLog> prevChanges = null;
			String changesRoot = getChangesRoot();
			if (changesRoot != null) {
				String fileName = new StringBuilder(changesRoot)
						.append("changehistory.log").toString();
				File f = new File(fileName);

				int noOfVersions = 20;
				if (f.exists()) {
					prevChanges = new ArrayList<ChangeLog>();
					BufferedReader r = new BufferedReader(new FileReader(fileName));
					int ch = -1;
					StringBuilder sb = new StringBuilder();
					int versionCount = 0;
					do {
						ch = r.read();
						if (ch == ',' || ch == -1) {
							String version = sb.toString();
							// continue in a do-while jumps to the loop condition, so an empty
							// token, such as the one after the last comma, is skipped and reading
							// stops at end of file.
							if (version == null || version.equals("")) {
								continue;
							}
							sb = new StringBuilder();
							if (logger.isDebugEnabled()) {
								logger.debug("Loading change log for version:" + version);
							}
							ChangeLog changeLog = loadChangeLog(version);
							if (changeLog != null) {
								prevChanges.add(changeLog);
								versionCount++;
							} else {
								logger.warn("Change log not found for version: " + version);
							}

						} else {
							sb.append((char) ch);
						}
					} while (ch != -1 && versionCount < noOfVersions);
					r.close();
				}

			}
			return prevChanges;
		} catch (Exception e) {
			logger.error("Exception in getting previous changes", e);
			throw new ConfigurationChangeException("Exception in getting previous changes", e);
		}
	}

	/**
	 * Does nothing when there is no current log. The version must be non-blank and comma-free
	 * because it goes into the comma-separated history and into the change-<version> folder name.
	 * The rollback flag and versions are read before ChangeLog.finalizeChange, which clears them.
	 */
	public void finalizeChange(String version, String description)
			throws ConfigurationChangeException {
		try {
			ChangeLog currentChange = loadCurrentChangeLog();
			if (currentChange != null) {
				if (version == null || version.trim().equals("")) {
					throw new ConfigurationChangeException(
							"Unable to finalize change, version not present");
				}

				if (version.contains(",")) {
					throw new ConfigurationChangeException(
							"Invalid version, contains special characters:" + version);
				}

				currentChange.setVersion(version);
				currentChange.setDescription(description);
				boolean isRollback = currentChange.isRollback();
				String rollbackVersions = currentChange.getRollbackVersions();

				currentChange.finalizeChange();
				// Runs only after the files were promoted; failures inside it are logged, not
				// thrown.
				writeVersionToChangeHistory(version, isRollback, rollbackVersions);
			}
		} catch (Exception e) {
			logger.error("Exception in finalizeChange", e);
			throw new ConfigurationChangeException("Exception in finalizeChange", e);
		}

	}

	/**
	 * Stages each listed version's backups into current/ and merges their entries into the pending
	 * log, so the rollback is finalized later like any change. The log gets a generated version
	 * rollback-<millis>, a description such as "Rollback change for versions: v2 v3 " for [v2,
	 * v3], and the rollback flag. Each requested version is recorded as a rollback version, even
	 * one whose log is missing and is only logged.
	 */
	public void rollback(String[] versions) throws ConfigurationChangeException {
		try {
			if (versions == null) {
				if (logger.isInfoEnabled()) {
					logger.info("No version specified");
				}
				return;
			}
			StringBuilder versionStrDesc = new StringBuilder();
			versionStrDesc.append("Rollback change for versions: ");

			ChangeLog currentChange = loadCurrentChangeLog();
			if (currentChange == null) {
				currentChange = new ChangeLog();
			}
			for (int i = 0; i < versions.length; i++) {
				if (logger.isInfoEnabled()) {
					logger.info("Rolling back version: " + versions[i]);
				}
				versionStrDesc.append(versions[i]).append(" ");
				ChangeLog changeLog = loadChangeLog(versions[i]);
				if (changeLog != null) {
					changeLog.rollback();
					if (logger.isInfoEnabled()) {
						logger.info("Rollback success for version: " + versions[i]);
					}
					currentChange.addChangeLogEntries(changeLog.getChangeLogEntries());
				} else {
					logger.error("Rollback failed, No changelog found for : " + versions[i]);
				}
				currentChange.addRollbackVersion(versions[i]);
			}
			currentChange.setVersion("rollback-" + System.currentTimeMillis());
			currentChange.setDescription(versionStrDesc.toString());
			currentChange.setRollback(true);
			saveCurrentChangeLog(currentChange);
		} catch (Exception e) {
			logger.error("Exception in rollback", e);
			throw new ConfigurationChangeException("Exception in rollback", e);
		}
	}

	/**
	 * A null version selects current/changelog.xml.
	 */
	ChangeLog loadCurrentChangeLog() throws Exception {
		return loadChangeLog(null);
	}

	/**
	 * Overwrites current/changelog.xml and creates current/ if needed; errors are logged and
	 * rethrown unchanged.
	 */
	void saveCurrentChangeLog(ChangeLog changeLog) throws Exception {
		String changesRoot = getChangesRoot();
		String dirName = changesRoot + "current/";
		String fileName = dirName + "changelog.xml";
		Writer w = null;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			w = new BufferedWriter(new FileWriter(fileName, false));
			CastorUtils.marshal(MAPPING_FILE_PATH, changeLog, w);
		} catch (Exception e) {
			logger.error("Exception in saving current change log", e);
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
	 * Makes changes.root end with a separator and stores it back in the system property, so
	 * /data/changes becomes /data/changes/ and string joins give proper paths. Returns null when
	 * unset.
	 */
	static String getChangesRoot() {
		String changesRoot = System.getProperty("changes.root");
		if (changesRoot != null && !changesRoot.endsWith("/")
				&& !changesRoot.endsWith("\\")) {
			changesRoot += "/";
			System.setProperty("changes.root", changesRoot);
		}

		return changesRoot;
	}

	/**
	 * Same handling for install.root, the root of the live configuration files.
	 */
	static String getPropertiesRoot() {
		String installRoot = System.getProperty("install.root");
		if (installRoot != null && !installRoot.endsWith("/")
				&& !installRoot.endsWith("\\")) {
			installRoot += "/";
			System.setProperty("install.root", installRoot);
		}

		return installRoot;

	}

	/**
	 * Returns null when changes.root is unset or the version has no changelog.xml; read errors are
	 * logged and rethrown.
	 */
	ChangeLog loadChangeLog(String version) throws Exception {
		String changesRoot = getChangesRoot();
		if (changesRoot == null) {
			return null;
		}
		String fileName = null;
		if (version == null) {
			fileName = changesRoot + "current/changelog.xml";
		} else {
			fileName = changesRoot + "change-" + version + "/changelog.xml";
		}

		ChangeLog changeLog = null;
		try {
			File f = new File(fileName);
			if (f.exists()) {
				changeLog = (ChangeLog) CastorUtils.unmarshal(MAPPING_FILE_PATH,
						new BufferedReader(new FileReader(fileName)));
			}
			return changeLog;
		} catch (Exception e) {
			logger.error("Exception in loading current change log", e);
			throw e;
		}
	}

	/**
	 * Rewrites changehistory.log with the new version first, followed by the earlier content. For
	 * a rollback the old list is filtered to drop the rolled-back versions and empty tokens, up to
	 * MAX_BACKUP_VERSIONS kept; otherwise it is copied whole. Example: history "v3,v2,v1," with v3
	 * rolled back under r1 gives "r1,v2,v1,". Errors are only logged.
	 */
	private void writeVersionToChangeHistory(String version, boolean isRollback,
			String rollbackVersions) {
		BufferedWriter w = null;
		try {
			String changesRoot = getChangesRoot();
			String fileName = new StringBuilder(changesRoot)
					.append("changehistory.log").toString();
			File f = new File(fileName);
			StringWriter sw = new StringWriter();
			if (!f.exists()) {
				f.createNewFile();
			} else {
				// Append the existing versions
				FileReader fileReader = new FileReader(f);
				if (isRollback) {
					BufferedReader br = new BufferedReader(fileReader);
					int ch = -1;
					StringBuilder sb = new StringBuilder();
					int versionCount = 0;
					do {
						ch = br.read();
						if (ch == ',' || ch == -1) {
							String existingVersion = sb.toString();
							sb = new StringBuilder();
							if (existingVersion.length() > 0
									&& !Arrays.asList(rollbackVersions.split(",")).contains(existingVersion)) {
								sw.write(existingVersion);
								sw.write(",");
								versionCount++;
							}
						} else {
							sb.append((char) ch);
						}
					} while (ch != -1 && versionCount < MAX_BACKUP_VERSIONS);
					br.close();
				} else {
					FileUtils.copyStreamContent(fileReader, sw);
				}

			}

			w = new BufferedWriter(new FileWriter(f, false));
			w.write(version);
			w.write(",");
			w.write(sw.toString());
			w.flush();
		} catch (Exception e) {
			logger.error("Exception in writing the version to change history", e);
		} finally {
			try {
				if (w != null) {
					w.close();
				}
			} catch (Exception e) {
				// Ignore
			}

		}

	}

}
