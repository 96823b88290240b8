/*
 * Runnable that advances a shared progress bar by 5 every half second from the bar's current
 * value. It stops once the bar reaches 100, the added amount reaches endValue, setFinish(true) is
 * called from another thread, or the sleep throws.
 */
package uti.gui;

import javax.swing.JProgressBar;

public class BarProgress implements Runnable {

    private JProgressBar progressBar = null;
    volatile boolean finish = false;
    int endValue;

    public BarProgress(JProgressBar progressBar, int value) {
      this.progressBar = progressBar;
      endValue= value;
    }

    public void run() {
      int value = 0;
      int startValue=progressBar.getValue();
      while (!finish) {
        progressBar.setValue(startValue+value);
        progressBar.repaint();
        // With a starting value of 20 and endValue 30, the bar shows 20, 25 and so on up to 50,
        // then the loop ends.
        if(value+startValue<100 && value<endValue){
          value+=5;
        } else {
          finish=true;
        }
        try {
          Thread.sleep(500);
        } catch (Exception ex) {
          finish=true;
        }
      }
    }
    public void setFinish(boolean finish){
      this.finish=finish;
    }
    public void setEndValue(int value){
    	endValue=value;
    }
}
