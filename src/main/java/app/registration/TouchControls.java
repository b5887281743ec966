package app.registration;

/**
 * 触摸屏按键；模拟器只创建它，不调用它的成员。
 */
public final class TouchControls
{
}
