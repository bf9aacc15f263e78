/*
 * Holds scenes waiting to be shown, ordered by descending priority when sorted. SceneManager peeks
 * at the head and polls it once that scene is shown or dropped.
 */
package com.minebex.android.scenemanager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

class SceneQueue {
    private LinkedList<IHBScene> scenes;

    public SceneQueue() {
        scenes = new LinkedList<>();
    }

    public int size() {
        return scenes.size();
    }

    /**
     * 移除并返回队列头部的元素
     */
    public IHBScene pollScene() {
        if(scenes.size() == 0){
            return null;
        }
        return scenes.poll();
    }

    /**
     * 检索，但不删除此队列的头，或返回 null
     */
    public IHBScene peekScene() {
        if(scenes.size() == 0){
            return null;
        }
        return scenes.peekFirst();
    }

    /**
     * 对scene进行排序
     */
    private void sortScenes() {
        if(scenes.size() <= 1){// 等于0，1情况已经有序
            return;
        }
        // Collections.sort is stable, so scenes of equal priority keep their arrival order.
        Collections.sort(scenes, priorityComparator);
    }

    public boolean offerScene(IHBScene scene) {
        if(null == scene){
            return false;
        }
        if(scenes.contains(scene)){
            return false;
        }
        // 先加入队列，再排好序
        boolean offered = scenes.offer(scene);
        // Example: the queue holds [A(10), B(1)] and C(5) is offered. C is appended and the sort
        // gives [A, C, B].
        sortScenes();
        return offered;
    }

    /**
     * 将场景压入队列头部
     * @param scene
     */
    public void pushScene(IHBScene scene) {
        if(null == scene){
            return;
        }
        // push puts the scene at the head, skipping both the duplicate check and the sort.
        scenes.push(scene);
    }

    private Comparator<IHBScene> priorityComparator = new Comparator() {

        public int compare(Object lhsObj, Object rhsObj) {
            IHBScene lhs = (IHBScene) lhsObj;
            IHBScene rhs = (IHBScene) rhsObj;

            return comparePriority(lhs, rhs);
        }

        /**
         * priority高的排在前面
         * @param lhs
         * @param rhs
         * @return
         */
        public int comparePriority(IHBScene lhs, IHBScene rhs) {
            // Descending order: priorities 7 and 3 give -1, so 7 comes first, and equal values
            // give 0.
            if(lhs.getPriority() == rhs.getPriority()){
                return 0;
            }
            if (lhs.getPriority() > rhs.getPriority()) {
                return -1;
            }
            return 1;
        }
    };
}
