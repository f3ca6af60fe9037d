package obrevio;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

// 游戏画布
public class GameCanvas extends FullCanvas implements Runnable, GameTables,
		CommandListener {

	// Logo,促销图
	private Image logoImage, promoImage;

	private final byte startLives = 4;

	private static final byte STATUS_IDLE = 0, STATUS_ACTIVE = 1,
			STATUS_MUTED = 2;

	// 帮助文本
	private final String helpTexts[] = {
			"  猎鹰出击  \n"
					+ "背景:有不明飞行物体靠地球愈来愈近了！地球军派中国空军秘密基地研制了十年的超级战斗机“猎鹰”来到宇宙了解情况，没想到这些飞行物体竟是来攻占地球，在后方支持未到之前，“猎鹰”不顾自身安危，决定先与敌方对抗！\n"
					+ "操作:\n"
					+ "7键或左方向键左移\n"
					+ "9键或右方向键右移\n"
					+ "8键或下方向键后退\n"
					+ "5键或上方向键前进\n"
					+ "1键或3键发射激光\n"
					+ "4键或6键扔雷\n"
					+ "规则:\n"
					+ "开始时飞机的火力和速度都是基本值,可获得速度,火力,雷,等物品,当达到一定值后效果不会增加,而是转化为分数,被撞击"
					+ "火力和速度会下降一个等级。按左功能键返回主菜单,此时游戏进入暂停状态。",
			"游戏名称：猎鹰出击\n" + "版本号：102_1.0\n" + "发行：示例—中国地区发行商\n"
					+ "www.publisher.example\n" + "客服电话：000 00000000\n"
					+ "客服E-mail: support@publisher.example\n" + "制作：\n" + "示例软件\n"
					+ "www.studio.example\n" + "策划：李明\n" + "创意：王强\n"
					+ "编程：王强、赵磊\n" + "移植：刘洋\n" + "测试：陈晨\n" + "美工：王强"

	};

	// Menu命令项
	String[] menuItems = { "开始游戏", "系统设置", "游戏帮助", "关于游戏", "高分排行",
			"退出游戏" };

	// 菜单项索引
	private final byte MENU_START = 0, MENU_SETTINGS = 1, MENU_HELP = 2,
			MENU_ABOUT = 3, MENU_HIGHSCORE = 4, MENU_EXIT = 5;

	// 自定义游戏状态常量
	private final byte STATE_TRANSITION = 6, STATE_LEVEL_CLEAR = 7,
			STATE_GAME_OVER = 8, STATE_EXIT = 9;

	// 鸣音
	private static final Sound levelUpSound = new Sound(new byte[] { 2, 74, 58,
			64, 4, 0, 27, 30, -126, 116, 45, 67, 84, 73, 58, 32, -83, 11, 80,
			-43, 18, 78, -128, 0 }, Sound.FORMAT_TONE);

	// 屏幕宽度，高度
	static short screenWidth, screenHeight;

	// x坐标
	static byte textX;

	// 背景偏移值
	static int scrollX;

	// 时钟计数器
	static int tickCounter;

	// 系列计数值
	static byte effectCount, playerBulletCount, enemyCount;
	private static byte towerCount, itemCount, explosionCount;

	// 游戏当前状态
	private byte gameState;

	// 游戏当前水平
	private byte level;

	// Display实例
	private static Display display;

	// 字符型
	static Font font;

	// 玩家
	static Player player;

	// 效果系统
	static EnemyBullet effects[];
	static PlayerBullet playerBullets[];

	// 敌人
	static Enemy enemies[];
	static Obstacle towers[];
	static Pickup items[];

	// 爆炸
	private Explosion explosions[];

	// 关卡数据读取位置
	private byte towerSpawnIndex, enemySpawnIndex;

	// 音效设置List
	private List soundMenu;

	// 帮助表单
	private Form helpForm;

	// 命令型
	private Command okCommand;

	// 背景图形
	private Image backgroundImage;

	// 背景图片高度
	private short backgroundHeight;

	// 当前菜单项
	private int menuIndex;

	// Text Progress
	private int shownLine, shownChars, currentLine, currentCharCount;

	// Message X,Y
	private byte messageX, messageY;

	// Sound
	private static byte soundMode;

	private boolean playerDrawn;

	// 触发转换状态
	private boolean inputReady;

	/**
	 * 构造函数，载入图片，设置菜单与音效，启动线程
	 */
	public GameCanvas() {
		// 载入Logo,广告位图
		try {
			logoImage = Image.createImage("/obrevio/image/logo2.png");
			promoImage = Image.createImage("/obrevio/image/ps.png");
		} catch (IOException exception) {
		}
		// 初始状态
		gameState = STATUS_IDLE;
		// Menu选项项初始为MENU_START
		menuIndex = MENU_START;
		// 触发反转
		inputReady = false;
		// 停止后面背景音乐
		soundMode = 0;
		// 全屏
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		// x坐标
		textX = (byte) (screenWidth >> 1);
		// 工作缓冲
		pixelBuffer = new short[(screenWidth * screenHeight) >> 2];
		// 获得Display实例
		display = OneDay.getDisplay();
		// font size
		int fontSize = Font.SIZE_MEDIUM;
		// Font size follows screen height: small below 180, large above 240.
		if (screenHeight < 180)
			fontSize = Font.SIZE_SMALL;
		else if (screenHeight > 240)
			fontSize = Font.SIZE_LARGE;
		// 字体
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);

		// 创建sound menu
		soundMenu = new List("音效设置", List.IMPLICIT);
		soundMenu.append("开音效", null);
		soundMenu.append("关音效", null);

		// 帮助表单
		helpForm = new Form("游戏帮助");
		helpForm.append(helpTexts[0]);

		// 确定命令
		okCommand = new Command("确定", Command.OK, 0);

		soundMenu.addCommand(okCommand);
		helpForm.addCommand(okCommand);

		// 命令监听
		soundMenu.setCommandListener(this);
		helpForm.setCommandListener(this);

		// 播放音乐
		playSound();
		// 初始image
		loadBackgroundImage("logo0.png");
		// 启动thread
		startThread();
	}

	/** 游戏的newGame - resets everything for a new game */
	private void startNewGame() {
		System.gc();
		// 从第一关开始
		level = 0;
		// 载入背景
		loadBackgroundImage("ground.png");
		// 重置变量
		resetLevel();
		// 创建一个新的Player
		player = new Player();
		// 初始化敌人，爆炸
		enemies = new Enemy[HALF_GRID];
		// Enemy and explosion pools share HALF_GRID. The counts are bytes, so pool sizes must stay
		// under 128.
		explosions = new Explosion[HALF_GRID];
		for (int i = 0; i < HALF_GRID; i++) {
			enemies[i] = new Enemy();
			explosions[i] = new Explosion();
		}
		// tower
		towers = new Obstacle[HALF_GRID_ALT];
		for (int i = 0; i < HALF_GRID_ALT; i++)
			towers[i] = new Obstacle();
		// 物品
		items = new Pickup[HALF_GRID_REF];
		for (int i = 0; i < HALF_GRID_REF; i++)
			items[i] = new Pickup();
		// 玩家子弹
		playerBullets = new PlayerBullet[20];
		for (int i = 0; i < 20; i++)
			playerBullets[i] = new PlayerBullet();
		// 效果
		effects = new EnemyBullet[20];
		for (int i = 0; i < 20; i++)
			effects[i] = new EnemyBullet();
	}

	/** 初始化游戏要调用的变量 */
	private void resetLevel() {
		// Mode 2 means sound was switched off. Nothing here overwrites it, so muting persists
		// across levels and games.
		if (soundMode != 2)
			soundMode = 1;
		// 所有敌人数
		enemyCount = 0;
		towerCount = 0;
		itemCount = 0;
		// 所有爆炸数
		playerBulletCount = 0;
		// 所有特效数
		effectCount = 0;
		// 所有拾取物数
		explosionCount = 0;
		// 拾取敌人编号
		enemySpawnIndex = 0;
		towerSpawnIndex = 0;
		// 计数
		tickCounter = 0;
		// 滚动
		scrollX = (128 - screenWidth) >> 1;
		// 重置歼灭数
		for (int i = 0, length = pixelBuffer.length; i < length; i++)
			Enemy.deathCount = 0;
		System.gc();
	}

	/**
	 * keyReleased event handler.
	 * 
	 * @param keyCode
	 *            output from Canvas: the key just released
	 */
	public void keyReleased(int keyCode) {
		switch (gameState) {
		// Any key release during play stops movement, fire keys included.
		case 5:
			player.direction = -1;
			player.frame = 0;
			break;
		}

	}

	/**
	 * keyPressed event handler.
	 * 
	 * @param keyCode
	 *            output from Canvas: the key just pressed
	 */
	public void keyPressed(int keyCode) {
		switch (gameState) {
		case STATE_EXIT:
			break;
		case STATE_GAME_OVER:
			inputReady = true;
			break;
		case STATE_LEVEL_CLEAR:
			inputReady = true;
			break;
		case STATE_TRANSITION:
			break;
		// Leaving the prompt clears inputReady. paint toggles it here for blinking, and state 4
		// reads it as "start chosen".
		case 3:
			/*
			 * 转到主菜单
			 */
			inputReady = false;
			gameState = 4;
			repaint();
			break;
		case 4:
			// 输入按键触发游戏状态
			if (display.getCurrent() == this) {
				switch (keyCode) {
				// These two codes fall through to act like key 5.
				case -6:
				case -5:

				case KEY_NUM5:
					switch (menuIndex) {
					case MENU_START: // 发送输入
						inputReady = true;
						break;
					case MENU_SETTINGS: // 设置音效
						display.setCurrent(soundMenu);
						menuIndex = MENU_START;
						break;
					case MENU_HELP: // 显示帮助
						// helpForm is shared by help, about and high scores. Its title tells which
						// text it holds, and it always has exactly one item for delete(0) to
						// remove.
						if (helpForm.getTitle() != "游戏帮助") {
							helpForm.delete(0);
							helpForm.setTitle("游戏帮助");
							helpForm.append(helpTexts[MENU_START]);
						}
						display.setCurrent(helpForm);
						break;
					case MENU_ABOUT: // 游戏相关
						if (helpForm.getTitle() != "关于游戏") {
							helpForm.delete(0);
							helpForm.setTitle("关于游戏");
							helpForm.append(helpTexts[1]);
						}
						display.setCurrent(helpForm);
						break;
					case MENU_HIGHSCORE: // 高分录
						if (helpForm.getTitle() != "高分排行")
							helpForm.setTitle("高分排行");
						helpForm.delete(0);
						// Scores are re-read on every visit since they change between games.
						helpForm.append(readScoreboard().toString());
						display.setCurrent(helpForm);
						break;
					case MENU_EXIT: // 游戏退出
						// With no game started, player is null. saveScore catches the resulting
						// exception and writes nothing.
						saveScore();
						releaseSprites();
						gameState = STATE_EXIT;
					}

					break;
				case -4:
					if (menuIndex < (menuItems.length - 1))
						menuIndex++;
					else
						menuIndex = MENU_START;
					break;
				case -3:
					if (menuIndex > MENU_START)
						menuIndex--;
					else
						menuIndex = MENU_EXIT;
					break;

				}
				repaint();
			}
			break;
		case 5:
			switch (keyCode) {
			case -6:
				gameState = 4;
				repaint();
				break;
			case -4:
			// Codes 49 to 57 are the digit keys '1' to '9'. Each negative code shares a branch
			// with the digit the help text pairs it with.
			case 57:
				player.direction = 4;
				player.frame = 2;
				break;
			case -3:
			case 55:
				player.direction = 0;
				player.frame = 1;
				break;
			case -2:
			case 56:
				player.direction = 6;
				player.frame = 0;
				break;
			case -1:
			case 53:
				player.direction = 2;
				player.frame = 0;
				break;
			case 49:
			case 51:
				player.firePressed = true;
				player.weaponType = 1;
				break;
			case 52:
			case 54:
				player.firePressed = true;
				player.weaponType = 3;
				break;
			}

			break;
		}
	}

	/**
	 * Main game cycle will execute on its own thread.
	 */
	public void run() {
		while (gameState <= STATE_EXIT) {
			switch (gameState) {
			case 1:
			case 2:
				// States 1 and 2 load their logo and fall into case 0. Each splash shows for 910
				// ms and then steps on, so 0, 1 and 2 lead to 3.
				loadBackgroundImage("logo" + gameState + ".png");
			case 0: // logo 显示
				repaint();
				try {
					Thread.sleep(910);
				} catch (Exception exception) {
				}
				gameState++;
				break;
			case 3: // activate trigger prompt
				repaint();
				break;
			case 4: // 主菜单
				if (inputReady) {
					// == compares references. It works because every value stored in menuItems[0]
					// is a string literal, and literals are interned. The label also marks whether
					// a game is in progress: only "开始游戏" builds a new game, and anything else
					// resumes.
					if (menuItems[MENU_START] == "开始游戏") {
						startNewGame();
					}
					menuItems[MENU_START] = "继续游戏";
					gameState = 5;
					inputReady = !inputReady;
				}
				break;
			case 5: // 更新驱动装置主游戏引擎
				updateGame();
				repaint();
				break;
			case STATE_TRANSITION: // text progress transitions
				updateTextProgress();
				repaint();
				serviceRepaints();
				if (inputReady) {
					// A living player below level 4 goes to the level-clear screen. Death, and the win
					// after the fourth level (level 4), lead to the game-over message.
					if ((level < 4) && (player.state != -1))
						gameState = STATE_LEVEL_CLEAR;
					else
						gameState = STATE_GAME_OVER;
					// At this point the two fields switch from box size to reveal position, and
					// drawMessage needs them at zero.
					currentLine = 0;
					currentCharCount = 0;
					inputReady = !inputReady;
				}
				break;
			case STATE_LEVEL_CLEAR: // show me level result
				if (inputReady) {
					// After index 3 the game is won: a message is prepared, the score is saved and
					// the transition shows it on the game-over screen, as at death.
					level++;
					if (level < 4) {
						resetLevel();
						player.reset();
						gameState = 5;
					} else {
						showMessage("恭喜你通关了！");
						saveScore();
						gameState = STATE_TRANSITION;
					}
					inputReady = !inputReady;
				}
				repaint();
				break;
			case STATE_GAME_OVER: // 游戏结束，返回标题
				if (inputReady) {
					menuItems[0] = "开始游戏";
					releaseSprites();
					inputReady = !inputReady;
					gameState = 4;
				}
				repaint();
				break;
			case STATE_EXIT: // 退出游戏
				OneDay.quit();
				break;
			}
			// 速度控制
			try {
				// Each pass takes at least 90 ms, so about 11 passes a second at most.
				Thread.sleep(90);
			} catch (Exception exception) {
			}
			System.gc();
		}
	}

	/** 释放我们背景，动画 */
	private void releaseSprites() {
		backgroundImage = null;
		player = null;
		enemies = null;
		explosions = null;
		towers = null;
		items = null;
		playerBullets = null;
		effects = null;
		System.gc();
	}

	/** 更新文本显示 */
	private void updateTextProgress() {
		if (shownLine < currentLine)
			shownLine = currentLine;
		if (shownChars < currentCharCount)
			shownChars = currentCharCount;
		if (shownLine >= currentLine && shownChars >= currentCharCount)
			inputReady = true;
	}

	/**
	 * 显示信息
	 * 
	 * @param message
	 */
	private void showMessage(String message) {
		// Until the transition ends, currentLine and currentCharCount hold the box width and
		// height in pixels, used here to centre it. run() zeroes them before drawMessage treats
		// them as the reveal position.
		messageLines = new String[2];
		messageLines[0] = message;
		messageLines[1] = "按任意键返回";
		shownLine = 0;
		shownChars = 0;
		// Y
		currentCharCount = font.getHeight() * 5;
		// X
		currentLine = font.stringWidth(messageLines[1]) + (font.getHeight() << 1);
		// x,y坐标
		messageX = (byte) ((screenWidth - currentLine) >> 1);
		messageY = (byte) ((screenHeight - currentCharCount) >> 1);
	}

	/** 显示我们的攻击成绩 */
	private void showLevelResult() {
		messageLines = new String[4];
		messageLines[0] = "任务" + (level + 1) + "完成!";
		messageLines[1] = "歼灭敌机:" + Enemy.deathCount;
		// Multiplying before dividing keeps precision. Health 50 on level index 1 gives 50 * 3000
		// / 500 = 300.
		int score = player.health * ((level * 1000) + 2000) / 500;
		messageLines[2] = "奖励: " + (score / 100) * Enemy.deathCount;
		messageLines[3] = "按任意键继续";
		shownLine = 0;
		shownChars = 0;
		// X,Y
		currentLine = font.stringWidth(messageLines[2])	+ (font.getHeight() << 1);
		currentCharCount = font.getHeight() * 6;
		// x,y坐标
		messageX = (byte) ((screenWidth - currentLine) >> 1);
		messageY = (byte) ((screenHeight - currentCharCount) >> 1);
		player.score += score;
	}

	/**
	 * primary game drive train - 玩家.,更新敌人拾取
	 */
	private void updateGame() {

		// 不断释放动画
		updateSpawns();

		player.update();

		// 游戏结束，更新分数
		if (!checkPlayerAlive())
			return;

		removeDeadEffects();

		updateEnemies();

		// 移动拾取
		updateExplosions();

	}

	/**
	 * Event handler for painting our Canvas.
	 * 
	 * @param graphics
	 *            the Graphics object for drawing
	 */
	public void paint(Graphics graphics) {
		graphics.setFont(font);
		switch (gameState) {
		case 0:
		case 1:
		case 2:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		case 3: {
			// 计算图形长宽
			final int x = (screenWidth - backgroundImage.getWidth()) >> 1;
			final int y = (screenHeight - backgroundHeight) >> 1;
			if (gameState == 0 || gameState == 1) {
				graphics.drawImage(backgroundImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				loadBackgroundImage("logo2.png");
			} else if (gameState == 2) {
				graphics.setColor(51, 153, 238);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} else if (gameState == 3) {
				// draw prompt message
				if (inputReady)
					graphics.setColor(0xFFFFFF);
				else
					graphics.setColor(0);
				// swap messages
				inputReady = !inputReady;
				graphics.drawImage(promoImage, 10, 115, Graphics.TOP
						| Graphics.LEFT);
			}
		}
			break;
		case 4: // draw main menu
			drawMenu(graphics);
			break;
		case 5:

			playerDrawn = false;
			// Draw background
			drawScrollingBackground(graphics);
			// towers
			drawTowers(graphics);
			// 绘制物品
			drawItems(graphics);
			// draw enemies
			drawEnemies(graphics);
			// 工具栏
			Attack.drawIcons(graphics);
			graphics.drawString("" + player.score, 100, 105, Graphics.TOP
					| Graphics.LEFT);
			// draw explosions
			drawExplosions(graphics);
			// 绘制子弹
			drawEffects(graphics);
			// 测试是否完成
			if (Enemy.task.running)
				Enemy.task.draw(graphics);
			// 测试特效活动
			if (player.effect.running)
				player.effect.draw(graphics);
			break;
		case STATE_LEVEL_CLEAR:
		case STATE_GAME_OVER:
			try {
				drawMessage(graphics);
			} catch (Exception exception2) {
				System.out.println("drawstring err: " + exception2);
			}
			break;
		}
	}

	/** 炮塔 */
	private void drawTowers(Graphics g) {
		// 一起绘制
		for (int i = towerCount - 1; i >= 0; i--) {
			towers[i].draw(g);
		}
	}

	/** 导弹 */
	private void drawItems(Graphics g) {
		for (int i = 0; i < itemCount; i++) {
			items[i].render(g);
		}
	}

	/** 绘制我们的敌人 */
	private void drawEnemies(Graphics graphics) {
		// draw enemies
		for (int i = 0; i < enemyCount; i++) {
			// The player is painted once per frame, just before the first enemy whose y is smaller
			// than the player's. It covers enemies earlier in the array and is covered by the
			// rest. If no enemy qualifies, it is painted last. paint clears playerDrawn
			// beforehand.
			if (!playerDrawn && player.y > enemies[i].y) {
				player.paint(graphics);
				playerDrawn = !playerDrawn;
			}
			enemies[i].paint(graphics);
		}
		// 如果玩家还未绘制
		if (!playerDrawn) {
			player.paint(graphics);
		}
	}

	/** draws our gun effects and the player's bullets */
	private void drawEffects(Graphics g) {

		// 枪炮效果
		for (int i = 0; i < effectCount; i++)
			effects[i].render(g);

		// 爆炸
		for (int i = 0; i < playerBulletCount; i++)
			playerBullets[i].render(g);
	}

	/** 绘制拾取 */
	private void drawExplosions(Graphics g) {
		for (int i = 0; i < explosionCount; i++)
			explosions[i].draw(g);
	}

	/** 绘制menu items */
	private void drawMenu(Graphics graphics) {
		graphics.setColor(51, 153, 238);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(" ", 5, 113, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(" ", 68, 113, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(menuItems[menuIndex], 16, 113, Graphics.TOP | Graphics.LEFT);
	}

	/** 判断时钟发散项 */
	private void updateSpawns() {
		// tickCounter advances by GRID_UNIT per frame up to 1150. It drives spawning, offscreen
		// removal and the background scroll. After that, the level ends on the first frame with no
		// enemies left.
		if (tickCounter < 1150) {
			tickCounter += GRID_UNIT;
			removeOffscreen();
			try {
				spawnFromLevelData();
			} catch (Exception err) {
				System.out.println("updata check entity err: " + err
						+ "  entity num: " + towerCount + "  checkpoint: "
						+ towerSpawnIndex);
			}
		} // 如果敌人被歼灭则设置为过渡状态
		else {
			player.state = 1;
			if (enemyCount == 0) {
				if (soundMode != 2) {
					soundMode = 0;
					playSound();
				}
				showLevelResult();
				inputReady = false;
				gameState = STATE_TRANSITION;
			}
		}

	}

	/** 更新爆炸和效果，删除已结束的 */
	private void removeDeadEffects() {
		// player bullets
		for (int i = 0; i < playerBulletCount;) {
			// The index only advances when the entry stays, so the entry shifted into slot i is
			// updated on the next pass.
			playerBullets[i].update();
			if (playerBullets[i].state == -1) {
				playerBulletCount--;
				for (int j = i; j < playerBulletCount;) {
					playerBullets[j].copyFrom(playerBullets[++j]);
				}
			} else
				i++;
		}
		// 效果
		for (int i = 0; i < effectCount;) {
			effects[i].update();
			if (effects[i].state == -1) {
				effectCount--;
				for (int j = i; j < effectCount;) {
					effects[j].copyFrom(effects[++j]);
				}
			} else
				i++;
		}
	}

	/** 从游戏屏幕上删除所有脱屏的实体 */
	private void removeOffscreen() {
		// items
		for (int i = 0; i < itemCount; i++) {
			// An entity is removed once tickCounter exceeds its y by more than a screen height
			// plus the sprite width.
			if ((tickCounter - items[i].y - Attack.ICON_SPRITE.width) > screenHeight)
				removeItem(i);
		}
		// 炮塔
		for (int i = 0; i < towerCount; i++) {
			if ((tickCounter - towers[i].getY() - Obstacle.sprite.width) > screenHeight)
				removeTower(i);
		}
	}

	/** 检测位置上否有Tower - return -2 if not found
	 * 
	 * @param col
	 *            the column position we are checking for a Tower
	 * @param row
	 *            the row position we are checking for a Tower
	 * @param newY
	 *            the current position to compare Towers against
	 * @param quadrant
	 *            quadrant
	 * @return the matching Tower's getWidth() value */
	static int findTowerAt(int col, int row, int newY, int quadrant) {
		for (int i = 0; i < towerCount; i++) {
			if (towers[i].collides(col, row, newY, quadrant))
				return towers[i].getWidth();
		}
		return -2;
	}

	/** 检测位置上否有存在的敌军. 
	 * 
	 * @param col
	 *            the column position we are checking for a enemy
	 * @param row
	 *            the row position we are checking for a enemy
	 * @param newY
	 *            the current position to compare enemies against
	 * @param quadrant
	 *            quadrant
	 * @return an index in the enemies array, or -2 */
	static int findEnemyAt(int col, int row, int newY, int quadrant) {
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].collidesWith(col, row, newY, quadrant))
				return i;
		}
		return -2;
	}

	/** 检测位置上否有存在的导弹 
	 * 
	 * @param col
	 *            the column position we are checking for an item
	 * @param row
	 *            the row position we are checking for an item
	 * @param newY
	 *            the current position to compare items against
	 * @param quadrant
	 *            quadrant
	 * @return an index in the items array, or -2 */
	static int findItemAt(int col, int row, int newY, int quadrant) {
		for (int i = 0; i < itemCount; i++) {
			if (items[i].collidesWith(col, row, newY, quadrant))
				return i;
		}
		return -2;
	}

	/** removes that item */
	static void removeItem(int itemIndex) {
		// The count is decremented first, so the loop stops at the new count. Later entries are
		// copied down one slot into the existing objects, keeping their order and leaving the old
		// last object beyond the count.
		itemCount--;
		for (int i = itemIndex; i < itemCount;)
			items[i].copyFrom(items[++i]);
	}

	/** removes that Tower This method removes a Tower from the array and from the game
	 * 
	 * @param towerIndex */
	static void removeTower(int towerIndex) {
		towerCount--;
		for (int i = towerIndex; i < towerCount;) {
			towers[i].copyFrom(towers[++i]);
		}
	}

	/** removes that enemy This method removes an enemy from the array and from the game
	 * 
	 * @param enemyIndex */
	static void removeEnemy(int enemyIndex) {
		enemyCount--;
		for (int i = enemyIndex; i < enemyCount;)
			enemies[i].copyFromEnemy(enemies[++i]);
	}

	/** Moves the explosions and check for collisions */
	private void updateExplosions() {
		for (int i = 0; i < explosionCount;) {
			// advance() returns -2 to keep the explosion. Any other value removes it. A value other
			// than -1 is also passed to an item set at the explosion's position, if an item slot
			// is free.
			byte result = explosions[i].advance();
			if (result != -2) {
				explosionCount--;
				if (result != -1
						&& itemCount < HALF_GRID_REF)
					items[itemCount++].set(explosions[i].getX(), explosions[i]
							.getY(), result);
				for (int j = i; j < explosionCount;) {
					explosions[j].copyFrom(explosions[++j]);
				}
			} else
				i++;
		}
	}

	/** 更新敌人 */
	private void updateEnemies() {

		// 更新敌人
		for (int i = 0; i < enemyCount;) {
			enemies[i].update();
			if (enemies[i].state == -1) {
				// 拾取跌落
				if (enemies[i].health <= 0 && explosionCount < HALF_GRID)
					explosions[explosionCount++].place(enemies[i].x, enemies[i].y,
							enemies[i].group);
				removeEnemy(i);
			} else
				i++;
		}
	}

	/** 读关卡数据，释放炮塔和敌人 */
	private void spawnFromLevelData() {
		try {
			// Column 0 of SPAWN_POINTS[level] bounds the towers and column 1 the enemies. Table
			// entries must be ordered by trigger value, because the loop stops at the first entry
			// not yet due.
			while ((towerSpawnIndex < SPAWN_POINTS[level][0])
					&& (tickCounter > TOWER_Y[level][towerSpawnIndex])) {
				// When the pool is full the entry is still consumed, so that tower is skipped
				// rather than delayed.
				if (towerCount < HALF_GRID_ALT)
					towers[towerCount++].place(TOWER_X[level][towerSpawnIndex],
							TOWER_Y[level][towerSpawnIndex], -1,
							TOWER_FRAMES[level][towerSpawnIndex]);
				towerSpawnIndex++;
			}
		} catch (Exception err) {
			System.out.println("len" + TOWER_Y[level].length);
			System.out.println("len" + TOWER_X[level].length);
			System.out.println("len" + TOWER_Y[level].length);
			System.out.println("len" + TOWER_Y[level].length);
		}
		while ((enemySpawnIndex < SPAWN_POINTS[level][1])
				&& (tickCounter > ENEMY_Y[level][enemySpawnIndex])) {
			if (enemyCount < HALF_GRID)
				enemies[enemyCount++].setupEnemy(ENEMY_WAVES[level][enemySpawnIndex],
							ENEMY_X[level][enemySpawnIndex],
							ENEMY_Y[level][enemySpawnIndex], 0,
							ENEMY_DROPS[level][enemySpawnIndex],
							ENEMY_PATTERNS[level][enemySpawnIndex]);
			enemySpawnIndex++;
		}
	}

	/** draws the scrolling background */
	private void drawScrollingBackground(Graphics g) {
		// The background tiles vertically from the scroll counter. With height 100 and tickCounter
		// 250, the offset is 50: tiles go at 50, then -50 to cover the top, then 150, 250 and so
		// on to the screen bottom. backgroundHeight must be nonzero.
		int offset = (tickCounter % backgroundHeight);
		int renderY = offset;
		g.drawImage(backgroundImage, -scrollX, renderY, Graphics.TOP
				| Graphics.LEFT);

		while (renderY > 0) {
			renderY -= backgroundHeight;
			g.drawImage(backgroundImage, -scrollX, renderY, Graphics.TOP
					| Graphics.LEFT);
		}
		renderY = offset + backgroundHeight;
		while (renderY < screenHeight) {
			g.drawImage(backgroundImage, -scrollX, renderY, Graphics.TOP
					| Graphics.LEFT);
			renderY += backgroundHeight;
		}
	}

	/**
	 * 逐字绘制提示文本
	 * 
	 * @param graphics
	 *            the Graphics object for drawing
	 */
	private void drawMessage(Graphics graphics) {
		drawScrollingBackground(graphics);
		graphics.setColor(0xFFFF00);
		graphics.setFont(font);

		final int fontHeight = font.getHeight();
		final int slotY = fontHeight + messageY;
		// Line pitch is one font height plus a share of it. With a 12-pixel font and 4 lines it is
		// 12 + 12/5 = 14 pixels.
		final int linePitch = fontHeight + fontHeight
				/ (messageLines.length + 1);

		// x,y坐标
		int slotOffset;
		// Typewriter reveal. Lines before currentLine are drawn whole, and currentLine is drawn up
		// to currentCharCount characters. Each paint adds one character, then moves on to the next
		// line.
		for (slotOffset = 0; slotOffset < currentLine; slotOffset++) {
			graphics.drawString(messageLines[slotOffset], textX,
					slotY + (linePitch * slotOffset), Graphics.TOP
							| Graphics.HCENTER);
		}
		// draw partial messages
		graphics.drawString(messageLines[currentLine].substring(0,
				currentCharCount), textX, slotY + (linePitch * slotOffset),
				Graphics.TOP | Graphics.HCENTER);
		// adjust parameters
		if (currentCharCount < messageLines[currentLine].length())
			currentCharCount++;
		else if (currentLine < messageLines.length - 1) {
			currentLine++;
			currentCharCount = 0;
		}
	}

	/** Sound methods */
	static void playSound() {
		switch (soundMode) {
		case 0:
			break;
		case 1:
			levelUpSound.play(1);
			break;
		case 2:
			break;
		}
	}

	/** 下面为事件处理 handles sound menu events */
	public void commandAction(Command c, Displayable d) {
		if (d == soundMenu) {
			switch (soundMenu.getSelectedIndex()) {
			case 0:
				// Same label check. With no game in progress, sound goes to mode 0, which plays
				// nothing until resetLevel raises it to 1.
				if (menuItems[0] == "开始游戏")
					soundMode = 0;
				else
					soundMode = 1;
				playSound();
				break;
			case 1:
				soundMode = 2;
				break;
			}
		}
		// 设置游戏状态
		display.setCurrent(this);
	}

	/** 如果在smart phones上按下 phone 按键 处理程序 */
	public void hideNotify() {
		// 不能再次执行这个操作的同时在子表单
		if (display.getCurrent() != soundMenu
				&& display.getCurrent() != helpForm) {
			// Being hidden during play pauses to the menu and relabels the first item so choosing
			// it resumes. Hiding caused by the sound list or help form is left alone, and so are
			// the result and game-over screens, whose handling must not run twice.
			if (gameState < STATE_TRANSITION || gameState == STATE_EXIT) {
				if (gameState >= 5) {
					menuItems[0] = "继续游戏";
				}
				gameState = 4;
			}
		}
	}

	/**
	 * 载入背景载入背景图片 <filename></filename>
	 */
	private void loadBackgroundImage(String filename) {
		// 获得背景图形
		try {
			backgroundImage = Image.createImage("/obrevio/image/" + filename);
			// 设置高度
			backgroundHeight = (short) backgroundImage.getHeight();
		} catch (Exception err) {
			System.err.println("create image " + filename + " err: " + err);
		}
	}

	/** 开启游戏线程 */
	private void startThread() {
		(new Thread(this)).start();
	}

	/** 检查玩家状态 - 玩家死亡则转为游戏结束 */
	private boolean checkPlayerAlive() {
		if (player.state == -1) {
			if (soundMode != 2) {
				soundMode = 0;
				playSound();
			}
			showMessage("游戏结束");
			inputReady = false;
			saveScore();
			gameState = STATE_TRANSITION;
			return false;
		}
		return true;
	}

	/**
	 * 读取高分录
	 * 
	 * @return
	 */
	private String readScoreboard() {
		int totalRecords = 0;
		// 打开备份文件
		RecordStore backupFile = null;
		DataInputStream dataInput = null;
		// total number of records
		try {
			backupFile = RecordStore.openRecordStore("score", false);
			totalRecords = backupFile.getNumRecords();
		} catch (Exception exc) {
			// 什么也不存在
		}

		// no records
		if (backupFile == null)
			return "没有记录";
		// The no-record text is returned only when the store does not exist. An existing empty
		// store yields an empty string.
		StringBuffer wBuffer = new StringBuffer();
		// 读记录
		try {
			// Assumes record IDs run 1..n with none deleted, which saveScore keeps by only adding
			// and overwriting.
			for (int i = 1; i <= totalRecords; i++) {
				dataInput = new DataInputStream(
						new ByteArrayInputStream(backupFile.getRecord(i)));
				wBuffer.append(dataInput.readInt());
				wBuffer.append('\n');
			}
			dataInput.close();
			backupFile.closeRecordStore();
		} catch (Exception err) {
			System.out.println("get score err: " + err);
		}
		return wBuffer.toString();
	}

	/** 储存高分录 */
	private void saveScore() {
		try {
			byte[] scoreArray = new byte[4];
			DataInputStream dataInput = null;
			// 分数转为4字节
			for (int i = 3; i >= 0; i--)
				scoreArray[3 - i] = (byte) ((player.score & (0xFF << (i << 3))) >> (i << 3));
			RecordStore backupFile = RecordStore.openRecordStore("score", true);
			// total number of records
			int totalRecords = backupFile.getNumRecords();
			// 如果有记录，锚在其中
			for (int i = 1; i <= totalRecords; i++) {
				dataInput = new DataInputStream(new ByteArrayInputStream(
						backupFile.getRecord(i)));
				// Records are kept highest first, at most five. The new score takes the first slot
				// holding a strictly lower score, so on a tie the older entry stays ahead.
				if (dataInput.readInt() < player.score) {
					if (totalRecords < 5) {
						// Below five records, the last one is duplicated into a new record so the
						// shift has room. At five records, the last score drops off.
						backupFile.addRecord(backupFile.getRecord(totalRecords), 0,
								4);
					}
					// j-- yields j before the decrement and getRecord(j) then reads the
					// decremented j. Each pass copies record j-1 into record j, shifting lower
					// scores down one place from the end back to i+1.
					for (int j = totalRecords; j > i;)
						backupFile.setRecord(j--, backupFile.getRecord(j), 0, 4);
					backupFile.setRecord(i, scoreArray, 0, 4);
					dataInput.close();
					backupFile.closeRecordStore();
					return;
				}
			}
			// 如果没有匹配且记录少于5条，添加它
			if (dataInput != null)
				dataInput.close();
			if (totalRecords < 5) {
				backupFile.addRecord(scoreArray, 0, 4);
			}
			backupFile.closeRecordStore();

		} catch (Exception err) {
			System.out.println("save scroe err: " + err);
		}
	}
	
	// 工作缓冲
    short[] pixelBuffer;
	private String[] messageLines;
}
