/*
 * Searches text files line by line for either a plain string or a regular expression, both taken
 * from configuration items, and reports each match as path:line:column: text or as the bare file
 * path. doExecute first clears cached state, then collects the input files from an explicit list
 * or from a directory walk filtered by name patterns, fixes the encoding and the search, and hands
 * each file to searchFile. Files, patterns, encoding and search terms are cached in fields and
 * only computed while null, so resetState must run first in each execution. Progress is drawn on
 * stderr by overwriting one line with carriage returns, and three helpers share the last shown
 * text and its length.
 */
package net.brirodor.apps.text.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.brirodor.afw.Application;
import net.brirodor.config.ConfigData;
import net.brirodor.config.ConfigItem;
import net.brirodor.config.ConfigMissingOneOfItemsException;
import net.brirodor.config.ConfigOnlyOneOfItemsException;
import net.brirodor.util.DirectoryIterator;
import net.brirodor.util.DirectoryIteratorAction;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StringSection;
import net.brirodor.util.StringTool;

public class TextSearch extends Application {

	/**
	 * Run of spaces that blanks() slices; it starts at 64 characters and only grows, by doubling.
	 */
	private String blankPadding;
	/**
	 * Length of the text now on the progress line; zero means nothing is showing, so there is
	 * nothing to blank.
	 */
	private int lastProgressLength;
	/**
	 * Path on the progress line, echoed to stdout by endProgressLine when redirection is on; null
	 * when none is showing.
	 */
	private String lastProgress;
	private boolean showProgress;
	private boolean redirectProgress;
	
	/**
	 * These caches are each filled once while null and nulled again by resetState.
	 */
	private List<File> inputFiles;
	private RegularExpression[] includePatterns;
	private RegularExpression[] excludePatterns;
	private String encoding;
	private String searchString;
	private RegularExpression searchPattern;
	private boolean caseSensitive;
	private boolean showMatchLine;
	private boolean showAllMatches;
	/**
	 * Counts matching lines when lines are printed, but matching files when only paths are
	 * reported, since searchFile then stops at the first hit.
	 */
	private int matchCount;
	private boolean matchWaitOnly;
	
	public TextSearch() {
		super(VersionInfo.INSTANCE);
		this.blankPadding = StringTool.repeat(' ', 64);
	}
	
	protected void doExecute() throws Exception {
		// Must come first: the collect and configure steps below do nothing while their fields
		// still hold values from an earlier execution.
		resetState();
		
		ConfigData c = getConfigData();
		
		this.showProgress = c.getItem("progress").getBoolean();
		this.redirectProgress = c.getItem("redirection").getBoolean();
		this.matchWaitOnly = c.getItem("match-wait-only").getBoolean();
		
		// Input files are gathered before the search items are checked, so a missing input is
		// reported first.
		List<File> files = collectInputFiles();
		configureEncoding();
		configureSearch();
		
		printVerbose("");
		
		Iterator<File> fileIt = files.iterator();
		while (fileIt.hasNext()) {
			File file = fileIt.next();
			printProgress(file.getAbsolutePath());
			
			if (searchFile(file)) {
				// Without progress, no progress line keeps the path, so it is printed as the result.
				if (!this.showProgress) {
					print(file.getAbsolutePath());
				}
				// With progress on, this keeps the path already drawn on stderr as the result line
				// instead of letting the next file overwrite it.
				endProgressLine();
			}
		}
		// Blanks the path of a last non-matching file that may still be showing, so the count
		// starts on a clean line.
		clearProgress();
		
		printVerboseMessage("match_count", new Object[] {matchCount});
		
		// Only when matching is required and nothing matched are the loop and wait items switched
		// off; otherwise they stay as configured.
		if (this.matchWaitOnly) {
			if (matchCount == 0) {
				c.getItem("loop").setBoolean(false);
				c.getItem("wait").setBoolean(false);
			}
		}
	}
	
	/**
	 * Returns true only when a match is found and match lines are hidden. The caller then shows the
	 * path as the result, on the ended progress line or on stdout. Returns false after printing
	 * lines, when nothing matched, or on a read error.
	 */
	private boolean searchFile(final File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				boolean ignoreCase = !caseSensitive;
				BufferedReader r = new BufferedReader(new InputStreamReader(in, this.encoding));
				try {
					
					int lineNumber = 0;
					String line = r.readLine();
					while (line != null) {
						lineNumber++;
						int lineStart = -1;
						
						// configureSearch lets only one of searchString and searchPattern be set,
						// so just one of these tests can change lineStart from -1, which means no
						// hit.
						if (this.searchString != null) {
							lineStart = StringTool.indexOf(line, this.searchString, ignoreCase);
						}
						
						if (this.searchPattern != null) {
							StringSection s = this.searchPattern.findIn(line);
							if (s != null) {
								lineStart = s.getStart();
							}
						}
						
						if (lineStart >= 0) {
							// In path-only mode the first hit is enough: the file is counted once
							// and the caller prints its path.
							if (!showMatchLine) {
								matchCount++;
								return true;
							}
							
							// The progress line is blanked first so the match line is not mixed
							// with a leftover path.
							clearProgress();
							
							print(file.getAbsolutePath()+":"+lineNumber+":"+(lineStart+1)+": "+line);
							
							matchCount++;
							
							if (!showAllMatches) {
								// Returns false because the line is already printed; the caller
								// must not print the path as well.
								return false;
							}
						}
						line = r.readLine();
					}
					return false;
					
				} finally {
					r.close();
				}
				
			} finally {
				in.close();
			}
		} catch (IOException e) {
			printMessage("search_failed_in", new Object[] {file, ExceptionTool.getMessageOf(e)});
			return false;
		}
	}

	private void configureSearch() throws Exception {
		// Runs once per execution, as resetState nulls both fields.
		if (this.searchString == null && this.searchPattern == null) {
			ConfigData c = getConfigData();
			ConfigItem searchItem = c.getItem("search");
			ConfigItem matchItem = c.getItem("match");
			
			boolean searchReset = searchItem.isReset();
			boolean matchReset = matchItem.isReset();
			// Exactly one of search and match must be given: both reset means missing, neither
			// reset means ambiguous.
			if (searchReset && matchReset) {
				throw new ConfigMissingOneOfItemsException(new String[] {"search", "match"});
			}
			if (!searchReset && !matchReset) {
				throw new ConfigOnlyOneOfItemsException(new String[] {"search", "match"});
			}
			
			this.caseSensitive = c.getItem("case").getBoolean();
			
			if (!searchReset) {
				this.searchString = searchItem.getString();
				printVerboseMessage(
					this.caseSensitive ? "searching_string" : "searching_string_i",
					new Object[] {this.searchString}
				);
			}
			
			if (!matchReset) {
				String regex = matchItem.getString();
				
				try {
					// Receives the negated case flag, the same ignore-case value searchFile passes
					// for plain strings.
					this.searchPattern = new RegularExpression(regex, !this.caseSensitive);
				} catch (RegularExpressionException e) {
					throw new Exception(getMessage("invalid_pattern",
						new Object[] {regex, ExceptionTool.getMessageOf(e.getCause())}));
				}
				
				printVerboseMessage(
					this.caseSensitive ? "searching_pattern" : "searching_pattern_i",
					new Object[] {regex}
				);
			}
			
			// line decides whether matching lines are printed at all; all only matters then,
			// choosing every matching line over the first per file.
			this.showMatchLine = c.getItem("line").getBoolean();
			this.showAllMatches = c.getItem("all").getBoolean();
			if (this.showMatchLine) {
				if (this.showAllMatches) {
					printVerboseMessage("display_all_lines", new Object[] {});
				} else {
					printVerboseMessage("display_first_line", new Object[] {});
				}
			} else {
				printVerboseMessage("display_only_file", new Object[] {});
			}
		}
	}

	private List<File> collectInputFiles() throws Exception {
		if (this.inputFiles == null) {
			ConfigItem inItem = getConfigData().getItem("in");
			ConfigItem dirItem = getConfigData().getItem("dir");

			boolean inReset = inItem.isReset();
			boolean dirReset = dirItem.isReset();
			// Exactly one of in and dir must be given, as with search and match.
			if (inReset && dirReset) {
				throw new ConfigMissingOneOfItemsException(new String[] {"in", "dir"});
			}
			if (!inReset && !dirReset) {
				throw new ConfigOnlyOneOfItemsException(new String[] {"in", "dir"});
			}
			
			this.inputFiles = new ArrayList<File>();
			final ReplacementMapper variableReplacer = getVariableReplacer();
			
			if (dirReset) {
				// Each listed path has variables filled in and must name an existing regular file;
				// the first that does not aborts the run.
				String[] inPaths = inItem.getStrings();
				for (int i = 0; i < inPaths.length; i++) {
					String filePath = variableReplacer.fill(inPaths[i]);
					File f = new File(filePath);
					if (!f.isFile()) {
						throw new Exception(getMessage(
							"input_file_not_found", new Object[] {filePath}));
					}
					this.inputFiles.add(f);
				}
				
			} else {
				String path = variableReplacer.fill(dirItem.getString());
				final File dir = new File(path);
				if (!dir.isDirectory()) {
					throw new Exception(getMessage(
						"directory_not_found", new Object[] {path}));
				}
				
				// Compiled before the walk, so an invalid pattern fails the run before any file is
				// visited.
				final RegularExpression[] includes = compileIncludePatterns();
				final RegularExpression[] excludes = compileExcludePatterns();
				
				DirectoryIterator dirIt = new DirectoryIterator();
				dirIt.setRecursive(getConfigData().getItem("recursive").getBoolean());
				dirIt.setAction(new DirectoryIteratorAction() {
					public boolean perform(File file) {
						boolean in = true;
						// An empty include list lets every file through; otherwise the file name,
						// not its path, must match at least one include and then no exclude.
						if (includes.length > 0) {
							in = false;
							String name = file.getName();
							for (int i = 0; i < includes.length; i++) {
								if (includes[i].isMatch(name)) {
									in = true;
									break;
								}
							}
						}
						if (in && excludes.length > 0) {
							String name = file.getName();
							for (int i = 0; i < excludes.length; i++) {
								if (excludes[i].isMatch(name)) {
									in = false;
									break;
								}
							}
						}
						if (in) {
							TextSearch.this.inputFiles.add(file);
						}
						return true;
					}
				});
				
				printVerboseMessage("searching_files", new Object[] {dir});
				dirIt.iterateOver(dir);
			}
			
			int count = this.inputFiles.size();
			// An empty result, from the list or the walk, is an error rather than a run with
			// nothing to search.
			if (count == 0) {
				throw new Exception(getMessage(
					"no_input_files_found", new Object[] {}));
			}
			
			printVerboseMessage("operating_on_files", new Object[] {count});
		}
		return this.inputFiles;
	}
	
	private RegularExpression[] compileIncludePatterns() throws Exception {
		if (this.includePatterns == null) {
			String[] regexes = getConfigData().getItem("include").getStrings();
			this.includePatterns = new RegularExpression[regexes.length];
			// Kept outside the loop so the error message can name the pattern that failed to
			// compile.
			String regex = null;
			try {
				for (int i = 0; i < regexes.length; i++) {
					regex = regexes[i];
					printVerboseMessage("including_pattern", new Object[] {regex});
					this.includePatterns[i] = new RegularExpression(regex);
				}
				if (regexes.length == 0) {
					printVerboseMessage("including_all_files", new Object[] {});
				}
			} catch (RegularExpressionException e) {
				throw new Exception(getMessage("invalid_pattern",
					new Object[] {regex, ExceptionTool.getMessageOf(e.getCause())}));
			}
		}
		return this.includePatterns;
	}

	private RegularExpression[] compileExcludePatterns() throws Exception {
		if (this.excludePatterns == null) {
			// Mirrors compileIncludePatterns; an empty list here excludes nothing.
			String[] regexes = getConfigData().getItem("exclude").getStrings();
			this.excludePatterns = new RegularExpression[regexes.length];
			String regex = null;
			try {
				for (int i = 0; i < regexes.length; i++) {
					regex = regexes[i];
					printVerboseMessage("excluding_pattern", new Object[] {regex});
					this.excludePatterns[i] = new RegularExpression(regex);
				}
				if (regexes.length == 0) {
					printVerboseMessage("excluding_no_files", new Object[] {});
				}
			} catch (RegularExpressionException e) {
				throw new Exception(getMessage("invalid_pattern",
					new Object[] {regex, ExceptionTool.getMessageOf(e.getCause())}));
			}
		}
		return this.excludePatterns;
	}
	
	private void configureEncoding() {
		if (this.encoding == null) {
			// System property references in the item are expanded; the name itself is only checked
			// when searchFile opens a reader.
			this.encoding = getConfigData().getItem("encoding").getStringWithSystemPropertiesExpanded();
			printVerboseMessage("using_encoding", new Object[] {this.encoding});
		}
	}

	// Overwrites the current stderr line with the given text, blanking leftovers of the previous one.
	private void printProgress(final String s) {
		if (!this.showProgress) {
			return;
		}
		
		System.err.print("\r");
		System.err.print(s);
		// Pads over a longer previous text: after a 10-character path, a 7-character one is
		// followed by 3 blanks.
		if (s.length() < this.lastProgressLength) {
			System.err.print(blanks(this.lastProgressLength - s.length()));
		}
		// The second carriage return leaves the cursor at column zero so the next write overwrites
		// this text.
		System.err.print("\r");
		this.lastProgressLength = s.length();
		this.lastProgress = s;
	}
	
	private void endProgressLine() {
		if (!this.showProgress) {
			return;
		}
		
		System.err.println("");
		// With redirection on, the kept path is also written to stdout.
		if (this.lastProgress != null && this.redirectProgress) {
			System.out.println(this.lastProgress); 
		}
		// Resetting these means clearProgress will not blank the line just kept.
		this.lastProgressLength = 0;
		this.lastProgress = null;
	}

	private void clearProgress() {
		if (!this.showProgress) {
			return;
		}
		
		// Nothing is blanked when no text is showing, such as right after endProgressLine.
		if (this.lastProgressLength > 0) {
			System.err.print("\r");
			System.err.print(blanks(this.lastProgressLength));
			System.err.print("\r");
			this.lastProgressLength = 0;
			this.lastProgress = null;
		}
	}

	private String blanks(final int n) {
		// Doubles the pool until it covers n: for n = 150 it grows from 64 to 128 to 256, and the
		// first 150 spaces are returned.
		while (n > this.blankPadding.length()) {
			this.blankPadding = this.blankPadding+this.blankPadding;
		}
		return this.blankPadding.substring(0, n);
	}
	
	private void resetState() {
		// Progress fields and the flags set in configureSearch are not touched here; those flags
		// are set again because the search fields are nulled.
		this.inputFiles = null;
		this.includePatterns = null;
		this.excludePatterns = null;
		this.encoding = null;
		this.searchString = null;
		this.searchPattern = null;
		this.matchCount = 0;
	}
}
