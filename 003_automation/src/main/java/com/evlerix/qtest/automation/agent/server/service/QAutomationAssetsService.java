/*
 * Maps a requested web asset name to the file that should actually be served under assets/,
 * preferring a minified or build-timestamped variant when one exists on disk. Results are memoized
 * per name in a concurrent map, so the servlet-context file checks run only the first time a name
 * is requested. The servlet context comes in through ServletContextAware, and the manifest is
 * created in the PostConstruct hook; both must be set before getAssetPath is called.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.annotation.WebComponent;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import org.springframework.util.StringUtils;
import org.springframework.web.context.ServletContextAware;

@WebComponent
public class QAutomationAssetsService implements ServletContextAware {
	private final SystemEnvironment systemEnvironment;

	private ServletContext servletContext;

	private QAutomationAssetsManifest assetsManifest;

	/**
	 * SystemEnvironment is the source of the asset build timestamp used in name resolution; the
	 * second constructor lets a caller supply it.
	 */
	public QAutomationAssetsService() {
		this(new SystemEnvironment());
	}

	public QAutomationAssetsService(SystemEnvironment systemEnvironment) {
		this.systemEnvironment = systemEnvironment;
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@PostConstruct
	public void initialize() throws IOException {
		assetsManifest = new QAutomationAssetsManifest();
	}

	/**
	 * Example with timestamp 123: "app.js" resolved to "app-123.min.js" returns
	 * "assets/app-123.min.js"; an empty resolution returns null.
	 */
	public String getAssetPath(String assetName) {
		String suitableAssetPath = assetsManifest.getSuitableAssetPath(assetName);

		if (StringUtils.hasLength(suitableAssetPath)) {
			return String.format("assets/%s", suitableAssetPath);
		} else {
			return null;
		}
	}

	class QAutomationAssetsManifest {
		ConcurrentMap<String, String> assets;

		QAutomationAssetsManifest() {
			assets = new ConcurrentHashMap<String, String>();
		}

		String getSuitableAssetPath(String assetName) {
			// A cached name skips the file checks. putIfAbsent keeps the first stored result when
			// two threads resolve the same name at once.
			if (assets.containsKey(assetName)) {
				return assets.get(assetName);
			}

			// Names not ending in .js or .css are cached and returned unchanged.
			if (!assetName.endsWith(".js") && !assetName.endsWith(".css")) {
				assets.putIfAbsent(assetName, assetName);
				return assetName;
			}

			String resolvedPath = assetName;

			if (assetName.endsWith(".js")) {
				resolvedPath = resolveSuitableAsset(assetName, ".js");
			} else if (assetName.endsWith(".css")) {
				resolvedPath = resolveSuitableAsset(assetName, ".css");
			}

			assets.putIfAbsent(assetName, resolvedPath);

			return resolvedPath;
		}

		String resolveSuitableAsset(String assetName, String extension) {
			String resolvedPath = assetName;

			// Already-minified request: with timestamp 123, "app.min.js" checks only
			// "app-123.min.js" and falls back to the name as given. With a timestamp of 0 or less,
			// the name is checked against itself and is returned either way.
			if (resolvedPath.endsWith(".min" + extension)) {
				if (systemEnvironment.getAssetBuildTimestamp() > 0L) {
					resolvedPath = resolveAssetWithBuildTimestamp(resolvedPath, ".min" + extension);
				}

				return hasAssetExist(resolvedPath) ? resolvedPath : assetName;
			}

			// Example "app.js" with timestamp 123: tries "app-123.min.js", then "app-123.js".
			// Because minimizedPath was reassigned, the final check repeats "app-123.min.js" and
			// then returns "app.js". With no timestamp it tries "app.min.js", then "app.js".
			String minimizedPath = resolveMinimizeFileFor(assetName, extension);

			if (systemEnvironment.getAssetBuildTimestamp() > 0L) {
				minimizedPath = resolveAssetWithBuildTimestamp(minimizedPath, ".min" + extension);

				if (hasAssetExist(minimizedPath)) {
					return minimizedPath;
				}

				String timestampedPath = resolveAssetWithBuildTimestamp(assetName, extension);
				if (hasAssetExist(timestampedPath)) {
					return timestampedPath;
				}
			}

			return hasAssetExist(minimizedPath) ? minimizedPath : assetName;
		}

		String resolveAssetWithBuildTimestamp(String path, String extension) {
			// Inserts "-" and the timestamp before the given suffix, e.g. "app.min.js" with
			// ".min.js" and 123 becomes "app-123.min.js"; the suffix must be the actual ending of
			// path.
			return path.substring(0, path.length() - extension.length()) + "-" + String.valueOf(systemEnvironment.getAssetBuildTimestamp()) + extension;
		}

		String resolveMinimizeFileFor(String path, String extension) {
			return path.substring(0, path.length() - extension.length()) + ".min" + extension;
		}

		boolean hasAssetExist(String path) {
			// Existence is checked under the directory named by the assets.root init parameter
			// plus /assets/, mapped to a disk path by getRealPath.
			String realPath = servletContext.getRealPath(servletContext.getInitParameter("assets.root") + "/assets/" + path);
			return new File(realPath).exists();
		}
	}
}
