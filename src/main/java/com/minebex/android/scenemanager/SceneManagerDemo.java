/*
 * Drives SceneManager with scenes whose flags come from a Builder and whose every query prints a
 * line, so the console shows the order in which the manager asks and what it presents or
 * dismisses. All cases share the one SceneManager instance, so scenes left shown or queued by one
 * case change how the next one behaves. The delayed cases dismiss from new threads after sleeping,
 * which lets queued scenes move up.
 */
package com.minebex.android.scenemanager;

public class SceneManagerDemo {
    /**
     * Only scene1 changes the screen: it is shown first because nothing else is. Every later scene
     * has higher priority but cover false, so each one stays queued. The head shifts as sorts
     * happen: scene2 (10), then scene6 (11) once scene7 arrives, scene8 (13) once scene9 arrives,
     * and scene10 (19) once scene11 arrives. At the end scene1 is the only shown scene and ten
     * scenes wait.
     */
    private static void demoPriorityOrder(){
        // This is the only scene here with cover true; its isDismissWhenCovered is never read,
        // because no later scene covers it.
        DemoScene scene1 = new DemoScene.Builder()
                .setPriority(3)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(true)
                .build("case2","obj1");

        DemoScene scene2 = new DemoScene.Builder()
                .setPriority(10)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj2");

        DemoScene scene3 = new DemoScene.Builder()
                .setPriority(1)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj3");

        DemoScene scene4 = new DemoScene.Builder()
                .setPriority(5)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(true)
                .build("case2","obj4");

        DemoScene scene5 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj5");

        DemoScene scene6 = new DemoScene.Builder()
                .setPriority(11)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj6");

        DemoScene scene7 = new DemoScene.Builder()
                .setPriority(9)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(true)
                .build("case2","obj7");

        DemoScene scene8 = new DemoScene.Builder()
                .setPriority(13)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj8");

        DemoScene scene9 = new DemoScene.Builder()
                .setPriority(7)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj9");
        // scene9, scene10 and scene11 all use the name obj9, so their log lines print the same
        // scene name.
        DemoScene scene10 = new DemoScene.Builder()
                .setPriority(19)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj9");
        DemoScene scene11 = new DemoScene.Builder()
                .setPriority(0)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case2","obj9");


        // 入场
        SceneManager.getInstance().enqueueScene(scene1);
        // Each enqueue sorts the waiting scenes before appending, so the new scene sits at the
        // tail until the next enqueue.
        SceneManager.getInstance().enqueueScene(scene2);
        SceneManager.getInstance().enqueueScene(scene3);
        SceneManager.getInstance().enqueueScene(scene4);
        SceneManager.getInstance().enqueueScene(scene5);
        SceneManager.getInstance().enqueueScene(scene6);
        SceneManager.getInstance().enqueueScene(scene7);
        SceneManager.getInstance().enqueueScene(scene8);
        SceneManager.getInstance().enqueueScene(scene9);
        SceneManager.getInstance().enqueueScene(scene10);
        SceneManager.getInstance().enqueueScene(scene11);

    }
    /**
     * scene1 is shown, then scene2 (4 over 3, cover true) is shown on top; scene1 has
     * isDismissWhenCovered false, so both stay in presentedScenes.
     */
    private static void demoCase1(){
        DemoScene scene1 = new DemoScene.Builder()
                .setPriority(3)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case1","obj1");

        DemoScene scene2 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case1","obj2");

        // 入场
        SceneManager.getInstance().enqueueScene(scene1);
        SceneManager.getInstance().enqueueScene(scene2);
    }

    /**
     * 用例2
     * 三个场景正常入出场，高优先级场景覆盖低优先级场景
     */
    private static void demoCase2(){
        DemoScene scene1 = new DemoScene.Builder()
                .setPriority(3)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(true)
                .build("case2","obj1");

        DemoScene scene2 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case2","obj2");

        DemoScene scene3 = new DemoScene.Builder()
                .setPriority(5)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case2","obj3");

        // 入场
        SceneManager.getInstance().enqueueScene(scene1);
        // scene2 (4 over 3, cover true) dismisses and removes scene1, whose isDismissWhenCovered
        // is true, then shows itself. scene3 (5 over 4) then shows on top of scene2, which stays
        // because its flag is false, leaving [scene2, scene3].
        SceneManager.getInstance().enqueueScene(scene2);
        SceneManager.getInstance().enqueueScene(scene3);
    }

    /**
     * 用例3
     * 三个场景正常入出场，不同优先级的场景不相互覆盖
     */
    private static void demoCase3(){
        // Declaring it final lets the anonymous Runnable below refer to it.
        final DemoScene scene1 = new DemoScene.Builder()
                .setPriority(3)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(true)
                .build("case3","obj1");

        final DemoScene scene2 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case3","obj2");

        final DemoScene scene3 = new DemoScene.Builder()
                .setPriority(5)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case3","obj3");

        // 入场
        SceneManager.getInstance().enqueueScene(scene1);
        // scene2 and scene3 outrank the shown scene1 but have cover false, so both stay queued.
        SceneManager.getInstance().enqueueScene(scene2);
        SceneManager.getInstance().enqueueScene(scene3);

        // Both threads start now, so the dismissals land about 3 s and 6 s from here; removing
        // scene1 empties the screen, and dispatch then shows the head, scene2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the stack trace is printed and the dismissal
                    // runs early anyway.
                    e.printStackTrace();
                }
                // 出场
                SceneManager.getInstance().dismissScene(scene1);
            }
        }).start();
        // Removing scene2 empties the screen again, so dispatch shows scene3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 出场
                SceneManager.getInstance().dismissScene(scene2);

                // 加入新的场景
                DemoScene scene4 = new DemoScene.Builder()
                        .setPriority(5)
                        .setShouldPresent(true)
                        .setRequired(true)
                        .setCover(false)
                        .setDismissWhenCovered(false)
                        .build("case3","obj4");

                // scene4's priority 5 equals that of the shown scene3 and is not greater, so
                // scene4 stays queued.
                SceneManager.getInstance().enqueueScene(scene4);
            }
        }).start();
    }
    /**
     * 用例4
     * 主要测试高优先级出场后的恢复功能测试
     */
    private static void demoCase4(){
        final DemoScene scene1 = new DemoScene.Builder()
                .setPriority(6)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(true)
                .build("case4","obj1");

        SceneManager.getInstance().enqueueScene(scene1);

        // With isRequired false, dispatch drops this scene as soon as it reaches the queue head
        // while another scene is shown.
        DemoScene scene2 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(false)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case4","obj2");

        DemoScene scene3 = new DemoScene.Builder()
                .setPriority(5)
                .setShouldPresent(true)
                .setRequired(false)
                .setCover(false)
                .setDismissWhenCovered(false)
                .build("case4","obj3");

        // Each of these is polled and dropped on its own enqueue, never shown or dismissed;
        // getPriority is still logged first, because dispatch reads priorities before the
        // isRequired check.
        SceneManager.getInstance().enqueueScene(scene2);
        SceneManager.getInstance().enqueueScene(scene3);

        // By the time scene1 is dismissed the queue is already empty, so dispatch returns and
        // nothing is shown afterward.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 出场
                SceneManager.getInstance().dismissScene(scene1);
            }
        }).start();

    }

    /**
     * 问题：先进到高优先级的，接着低优先级的还没进来，高优先级就退了，那下面的高优先级的就展示了，就显示的有问题
     */
    private static void demoCase5(){
        // scene1 has cover true, but it never needs it, since it arrives to an empty screen.
        final DemoScene scene1 = new DemoScene.Builder()
                .setPriority(4)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case5","obj1");

        DemoScene scene2 = new DemoScene.Builder()
                .setPriority(3)
                .setShouldPresent(true)
                .setRequired(true)
                .setCover(true)
                .setDismissWhenCovered(false)
                .build("case5","obj2");

        // 入场
        SceneManager.getInstance().enqueueScene(scene1);
        // scene2's priority 3 is below the shown scene1's 4, so neither branch runs and scene2
        // stays queued.
        SceneManager.getInstance().enqueueScene(scene2);

        // After about 3 s scene1 is dismissed, the screen is empty, and scene2 is shown without
        // any priority or flag checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 出场
                SceneManager.getInstance().dismissScene(scene1);
            }
        }).start();
    }
    public static void main(String[] args){
    }

    /**
     * A test scene whose flags are fixed when it is built. Every query except matchesTag and
     * getName prints TAG>>case>>scene>>item, so the output traces each call SceneManager makes. It
     * does not override equals, so queue and list membership checks compare by identity.
     */
    private static class DemoScene implements IHBScene{
        public static final String TAG = "**单元测试";
        /**
         * The constructor always replaces these initial values with the Builder's.
         */
        private int priority = PriorityLevel.LOWEST;
        private boolean required = false;
        private boolean cover = false;
        private boolean shouldPresent = false;
        private boolean dismissWhenCovered = false;

        private String caseName;
        private String sceneName;

        /**
         *
         * @param builder
         * @param caseName  用例名称
         * @param sceneName 场景名称
         */
        private DemoScene(Builder builder, String caseName, String sceneName){
            this.caseName = caseName;
            this.sceneName = sceneName;
            this.priority = builder.priority;
            this.cover = builder.cover;
            this.shouldPresent = builder.shouldPresent;
            this.required = builder.required;
            this.dismissWhenCovered = builder.dismissWhenCovered;
        }
        /**
         * present and dismiss only print a line; the scene keeps no shown state of its own.
         */
        public void present() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG,caseName,sceneName,"present");
            System.out.println(logContent);
        }

        public void dismiss() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG,caseName,sceneName,"dismissScene");
            System.out.println(logContent);
        }

        public boolean shouldPresent() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG, caseName,sceneName,"shouldPresent="+ shouldPresent);
            System.out.println(logContent);
            return shouldPresent;
        }

        public int getPriority() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG, caseName,sceneName,"getPriority="+ priority);
            System.out.println(logContent);
            return priority;
        }

        public boolean isRequired() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG, caseName,sceneName,"isRequired="+ required);
            System.out.println(logContent);
            return required;
        }

        public boolean isCover() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG, caseName,sceneName,"isCover="+ cover);
            System.out.println(logContent);
            return cover;
        }

        public boolean isDismissWhenCovered() {
            String logContent = String.format("%s>>%s>>%s>>%s",TAG, caseName,sceneName,"isDismissWhenCovered="+ dismissWhenCovered);
            System.out.println(logContent);
            return dismissWhenCovered;
        }

        /**
         * Returns true for every tag, including null.
         */
        public boolean matchesTag(String tag) {
            return true;
        }

        /**
         * A null name never equals a non-empty one, so dismissSceneByName cannot find a DemoScene.
         */
        public String getName() {
            return null;
        }


        /**
         * The defaults are LOWEST priority with all flags false. The setters return the builder
         * for chaining, and build copies the current values, so later setter calls do not change
         * scenes already built.
         */
        private static class Builder{
            private int priority = PriorityLevel.LOWEST;
            private boolean required = false;
            private boolean cover = false;
            private boolean shouldPresent = false;
            private boolean dismissWhenCovered = false;

            public DemoScene build(String caseName , String sceneName){
                return new DemoScene(this,caseName,sceneName);
            }
            public Builder setPriority(int priority){
                this.priority = priority;
                return this;
            }
            public Builder setRequired(boolean required){
                this.required = required;
                return this;
            }
            public Builder setCover(boolean cover){
                this.cover = cover;
                return this;
            }
            public Builder setShouldPresent(boolean shouldPresent){
                this.shouldPresent = shouldPresent;
                return this;
            }
            public Builder setDismissWhenCovered(boolean dismissWhenCovered){
                this.dismissWhenCovered = dismissWhenCovered;
                return this;
            }
        }
    }
}
