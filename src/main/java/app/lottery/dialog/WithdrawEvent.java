/*
 * Posted on EventBus after a grid draw with a result; type names the event.
 */
package app.lottery.dialog;

public class WithdrawEvent {
  public String type;
  public WithdrawEvent(String event) {
    this.type = event;
  }
}
