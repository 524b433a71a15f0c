package brivomex.systray;

/**
 * The system tray icon of the application; Common only keeps a reference to it.
 */
public class SysTray {
}
