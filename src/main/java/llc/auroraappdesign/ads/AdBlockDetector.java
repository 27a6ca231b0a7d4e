package llc.auroraappdesign.ads;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import llc.auroraappdesign.Constants;

/**
 * Looks through the hosts files for redirected ad domains and tells its observers what it found.
 */
public class AdBlockDetector implements AdBlock, Constants {
	private final List<AdBlockListener> mObservers = new ArrayList<AdBlockListener>();
	private final List<String> mBlockers = new ArrayList<String>();

	/**
	 * With findAdBlockers set, the hosts files are searched first; every observer is then told the
	 * current result.
	 */
	@Override
	public void registerObserver(AdBlockListener listener, boolean findAdBlockers) {
		mObservers.add(listener);
		if (findAdBlockers) {
			findHostsFileBlockers();
		}
		notifyObservers();
	}

	@Override
	public void removeObserver(AdBlockListener listener) {
		mObservers.remove(listener);
	}

	@Override
	public void notifyObservers() {
		for (AdBlockListener listener : mObservers) {
			if (mBlockers.isEmpty()) {
				listener.noAdBlockers();
			} else {
				listener.adBlockersInUse(mBlockers);
			}
		}
	}

	/**
	 * Each hosts file line that names an ad host pattern is one finding; unreadable files are
	 * skipped.
	 */
	private void findHostsFileBlockers() {
		mBlockers.clear();
		for (String hostsFile : HOSTS_FILES) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(hostsFile));
				String line;
				while ((line = reader.readLine()) != null) {
					for (String pattern : HOSTS_FILE_PATTERNS) {
						if (line.contains(pattern)) {
							mBlockers.add(AdBlockError.ERROR_HOST_FILE_DOMAIN_FOUND + ": " + line.trim());
							break;
						}
					}
				}
				reader.close();
			} catch (IOException e) {}
		}
	}
}
