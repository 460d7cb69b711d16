/*
 * Stores the incentive task lists together in one serialized TaskList object, kept in a single
 * file under the application's files directory. Each getter loads the whole object and returns one
 * of its lists. Each saver loads the object, replaces one list and writes the whole object back,
 * so the lists it does not touch keep their stored values. loadFromFile and saveToFile do the byte
 * work through ObjectSerializer and print and swallow any exception, so callers see a missing or
 * unreadable file as a null TaskList.
 */
package com.ixtatec.assistant.sdk.biz.other.incentive;

import com.ixtatec.assistant.ObjectSerializer;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveApp;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveBean;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveInstallTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveReward;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveRunTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理激励任务配置
 */

public class IncentiveConfigManager {

    /**
     * Every getter and saver below passes this one name, so all lists live in the same file and a
     * save of one list rewrites the others with what was just loaded.
     */
    private static final String NEW_TASK_FILE_NAME = "NEW_TASK_FILE_NAME";

    /**
     * Reads the whole file into memory in 1024-byte chunks and only then deserializes it into
     * clazz. For example, a 2500-byte file takes reads of 1024, 1024 and 452 bytes before read
     * returns -1. The method returns null when the file does not exist or when reading or
     * deserializing throws; the exception is only printed.
     */
    public static <T> T loadFromFile(Class<T> clazz, String fileName) {
        T t = null;
        try {
            File file = new File(BoxApplication.getInstance().getFilesDir(), fileName);
            if (file.exists()) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    while (true) {
                        int count = bufferedInputStream.read(bytes);
                        if (count == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(bytes, 0, count);
                        byteArrayOutputStream.flush();
                    }
                    // Deserialization waits until the loop has buffered every byte, because
                    // ObjectSerializer is given one complete byte array.
                    t = ObjectSerializer.deserialize(clazz, byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                } finally {
                    // The finally block closes the input stream even when deserialize throws,
                    // before the outer catch turns the failure into a null result.
                    bufferedInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Returns null, not an empty list, when the file is absent or cannot be read, so callers must
     * check for null.
     */
    public static List<IncentiveInstallTask> getInstallTasks() {
        List<IncentiveInstallTask> result = null;
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList != null) {
            result = taskList.incentiveInstallTasks;
        }
        return result;
    }

    /**
     * Deletes any existing file and writes the serialized object in a single buffered write. As
     * with loading, exceptions are printed and not rethrown, so callers cannot tell whether the
     * save succeeded.
     */
    private static void saveToFile(Serializable object, String fileName) {
        try {
            File file = new File(BoxApplication.getInstance().getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
            try {
                byte[] bytes = ObjectSerializer.serialize(object);
                bufferedOutputStream.write(bytes);
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the load, replace and write pattern shared by all savers here. If nothing could be
     * loaded, a new TaskList starts out with empty lists, so any previously stored lists that
     * failed to load are overwritten with empty ones.
     */
    public static void saveInstallTasks(List<IncentiveInstallTask> incentiveInstallTasks) {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        taskList.incentiveInstallTasks = incentiveInstallTasks;
        saveToFile(taskList, NEW_TASK_FILE_NAME);
    }

    public static List<IncentiveReward> getRewards() {
        List<IncentiveReward> result = null;
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList != null) {
            result = taskList.incentiveRewards;
        }
        return result;
    }

    public static void saveRewards(List<IncentiveReward> incentiveRewards) {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        taskList.incentiveRewards = incentiveRewards;
        saveToFile(taskList, NEW_TASK_FILE_NAME);
    }

    public static List<IncentiveRunTask> getRunTasks() {
        List<IncentiveRunTask> result = null;
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList != null) {
            result = taskList.incentiveRunTasks;
        }
        return result;
    }

    /**
     * Writes the separate incentiveUnruntasks list, not the run list that saveRunTasks and
     * getRunTasks use.
     */
    public static void saveUnrunTasks(List<IncentiveRunTask> incentiveRunTasks) {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        taskList.incentiveUnruntasks = incentiveRunTasks;
        saveToFile(taskList, NEW_TASK_FILE_NAME);
    }

    /**
     * Unlike the other getters, this falls back to a fresh TaskList, so it returns that object's
     * empty list instead of null when the file cannot be loaded.
     */
    public static List<IncentiveRunTask> getUnrunTasks() {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        return taskList.incentiveUnruntasks;
    }

    /**
     * Puts the run tasks that carry saved state in front of the stored run list, ahead of the
     * tasks that are new from the server.
     */
    public static void saveLocalRunTasks(List<IncentiveRunTask> localRunTasks) {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        // Local tasks come first, then the stored run tasks, with no removal of duplicates. For
        // example, local [A, B] with stored [C, A] becomes [A, B, C, A]. The argument must not be
        // null, because the ArrayList copy constructor rejects it.
        List<IncentiveRunTask> merged = new ArrayList<>(localRunTasks);
        merged.addAll(taskList.incentiveRunTasks);
        taskList.incentiveRunTasks = merged;
        saveToFile(taskList, NEW_TASK_FILE_NAME);
    }

    public static void saveRunTasks(List<IncentiveRunTask> incentiveRunTasks) {
        TaskList taskList = loadFromFile(TaskList.class, NEW_TASK_FILE_NAME);
        if (taskList == null) {
            taskList = new TaskList();
        }
        taskList.incentiveRunTasks = incentiveRunTasks;
        saveToFile(taskList, NEW_TASK_FILE_NAME);
    }

    /**
     * Serializable container written as a whole by saveToFile. Each list starts as an empty
     * ArrayList. The methods in this class read and replace only the reward, run, unrun and
     * install lists; tasks is set only by the second constructor, and incentiveApps is not touched
     * here.
     */
    static class TaskList implements Serializable {
        private List<IncentiveBean.DataBean.IncentiveTaskListBean> tasks = new ArrayList<>();
        private List<IncentiveApp> incentiveApps = new ArrayList<>();
        private List<IncentiveReward> incentiveRewards = new ArrayList<>();
        private List<IncentiveRunTask> incentiveRunTasks = new ArrayList<>();
        private List<IncentiveRunTask> incentiveUnruntasks = new ArrayList<>();
        private List<IncentiveInstallTask> incentiveInstallTasks = new ArrayList<>();

        public TaskList() {
        }

        public TaskList(List<IncentiveBean.DataBean.IncentiveTaskListBean> tasks) {
            this.tasks = tasks;
        }
    }
}
