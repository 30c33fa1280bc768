/*
 * Holds a sign-language video's language, file name and icon, plus two fixed arrays of 18 start
 * values. getStartTime chooses between the two arrays by language.
 */
package com.welbebex.android.qbook.content;

public class SignVideo {
	private final String language;
	private final String videoName;
    private final int icon;
    private int[] pageStartTimes = new int[] {0,20,30,39,45,57,65,81,88,106,114,136,144,169,179,190,218,225};
    private int[] pageStartTimeNZ = new int[] {0,18,29,36,44,56,63,78,85,104,111,133,138,163,173,183,211,217};

	public SignVideo(String language, String videoName, int icon) {
		this.language = language;
		this.videoName = videoName;
        this.icon = icon;
	}
	public String getLanguage() {
		return this.language;
	}
	public String getVideoName() {
		return this.videoName;
	}
    public int getIcon() {
        return this.icon;
    }

    public int[] getStartTime() {
        // An exact, case-sensitive match on either of the two language names returns the first
        // array; any other language gets the second.
        return this.language.equals("American Sign Language") ||this.language.equals("Australian Sign Language")? pageStartTimes:pageStartTimeNZ;


    }
}
