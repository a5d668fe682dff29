/*
 * Keeps the update entry points and the IS_DOWNING flag callable; every method returns at once,
 * and nothing in this class sets IS_DOWNING.
 */
package com.jalbemex.location.utils;

/**
 * The fingerprint files of the offline positioning engine (Wi-Fi and beacon judge files, per
 * building Wi-Fi, beacon, magnetic, access point and map matching files). The position is
 * computed by the locate server here, so there is no engine to fetch files for: each update
 * leaves the files as they are.
 */
public class FingerDownload {

	/**
	 * Public and mutable; no method here reads or writes it.
	 */
	public static boolean IS_DOWNING = false;

	public static void updateWifiBuildJudgeFile() {
	}

	public static void updateBeaconBuildJudgeFile() {
	}

	public static void updateWifiBfp3File(String buildId) {
	}

	public static void updateBeaconBbp2File(String buildId) {
	}

	public static void updateMagFile(String buildId) {
	}

	public static void updateApFile(String buildId) {
	}

	public static void updateMapMatchFile(String buildId) {
	}
}
