/*
 * Operations the game code asks the hosting platform to perform: dialogs, store pages, score and
 * result submission, leaderboard, ads, rating prompts and reading downloaded level text.
 */
package com.nortaro.fruitlink;

public interface IActivityRequestHandler {
	public void showOkDialog(IConfirmHandler p_handler, int msg);
	public void gotoApp();
	public void moreApp();
	public void submitScore(int score, int mode);
	public void submitFail(int level, int fail);
	public void submitWin(int level, int mode, int score, int fail);
	public void showLeaderBoard();
	public void showStartApp();
	public void showAds(boolean bShow);
	public void showRateDialog();
	public String readUpdateLevel(int level);
}
