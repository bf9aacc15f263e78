/*
 * Keeps scenes from clashing on screen: waiting scenes sit in a SceneQueue, and shown scenes sit
 * in presentedScenes with the newest last. Every enqueue, dismissal and enable runs
 * dispatchScenes, which looks only at the queue head and moves at most that one scene, so the rest
 * wait for a later trigger. The head is shown when nothing is on screen, or on top when it
 * outranks the newest shown scene and has cover set.
 */
package com.minebex.android.scenemanager;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * 场景管理
 * 保证场景显示不冲突
 * 场景优先级分配规则(int->0-1000)
 *
 */
public class SceneManager {
    private LinkedList<IHBScene> presentedScenes;
    private SceneQueue sceneQueue;

    private static SceneManager instance;
    /**
     * While false, enqueueScene discards scenes instead of queuing them and dismissals skip
     * dispatching; scenes already queued are kept.
     */
    private boolean enabled = true;

    public static SceneManager getInstance(){
        if(instance == null){
            instance = new SceneManager();
        }
        return instance;
    }

    private SceneManager(){
        sceneQueue = new SceneQueue();
        presentedScenes = new LinkedList<>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable(){
        enabled = false;
    }

    public void enable(){
        enabled = true;
        dispatchScenes();
    }

    /**
     * 添加场景
     *
     * @param scene
     */
    public void enqueueScene(IHBScene scene) {
        if(!enabled){
            return;
        }
        // 1.加入队列 sortScenes
        sceneQueue.offerScene(scene);
        // 2.分发各个场景
        dispatchScenes();
    }

    /**
     * 分发各个场景展示
     */
    private void dispatchScenes() {
        // 1、没有场景等待显示
        if (sceneQueue.size() == 0) {
            return;
        }
        IHBScene compScene = sceneQueue.peekScene();
        // 2、没有已展示场景
        if (presentedScenes.size() == 0) {
            // The first scene onto an empty screen is shown without consulting its isRequired or
            // shouldPresent.
            sceneQueue.pollScene();
            presentedScenes.addLast(compScene);
            compScene.present();
            return;
        }
        // The head is compared only with the newest shown scene, not with older ones still in
        // presentedScenes.
        IHBScene currentScene = presentedScenes.getLast();
        int currentPriority = currentScene.getPriority();
        IHBScene newComingScene = compScene;
        int newComingPriority = newComingScene.getPriority();
        // 3、场景不需要展示
        if (!newComingScene.isRequired() || !newComingScene.shouldPresent()) {
            // 移除掉
            sceneQueue.pollScene();
            // The scene is dropped without a dismiss call; when isRequired is false, shouldPresent
            // is never asked.
            return;
        }
        // 4、需要展示
        if (newComingPriority > currentPriority && newComingScene.isCover()) { // 优先级高，覆盖
            // Example: with shown priority 3 and a head of priority 4 with cover true, the head
            // goes on top. With cover false, or with a head of 4 against a shown 4 or 5, nothing
            // moves and the head waits for the next dispatch.
            IHBScene scene = presentedScenes.getLast();
            if (scene.isDismissWhenCovered()) {
                // 移除展示的array中的scene
                removeScene(scene);
            }
            sceneQueue.pollScene();
            newComingScene.present();
            presentedScenes.addLast(newComingScene);
        } else if (newComingPriority > currentPriority) { // 优先级高，不覆盖
            // 仅查询覆盖属性，场景留在队列中
            newComingScene.isCover();
        }
    }

    /**
     * 移除掉presentedScenes array中的scene
     *
     * @param scene
     */
    synchronized private void removeScene(IHBScene scene) {
        if (!this.presentedScenes.contains(scene)) {
            scene.dismiss();
            return;
        }
        scene.dismiss();
        this.presentedScenes.remove(scene);
    }

    /**
     * Dispatching afterward lets the next queued scene take the freed screen; dismiss is called
     * even on a scene that was never shown.
     */
    public synchronized void dismissScene(IHBScene scene) {
        if (!this.presentedScenes.contains(scene)) {
            scene.dismiss();
            return;
        }
        scene.dismiss();
        this.presentedScenes.remove(scene);
        if(!enabled){
            return;
        }
        this.dispatchScenes();
    }

    /**
     * findScene searches only presentedScenes, so a queued scene with this name is not matched;
     * the first shown scene with that name is taken.
     */
    public synchronized void dismissSceneByName(String sceneName){
        IHBScene found = findScene(sceneName);
        if(found == null){
            return;
        }
        if (!this.presentedScenes.contains(found)) {
            found.dismiss();
            return;
        }
        found.dismiss();
        this.presentedScenes.remove(found);
        if(!enabled){
            return;
        }
        this.dispatchScenes();
    }

    private IHBScene findScene(String name) {
        if(TextUtils.isEmpty(name)){
            return null;
        }
        for(IHBScene scene : presentedScenes){
            if(TextUtils.equals(name, scene.getName())){
                return scene;
            }
        }
        return null;
    }
}
