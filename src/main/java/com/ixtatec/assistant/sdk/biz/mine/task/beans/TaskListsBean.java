package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;

/**
 * The earn-coins task list: groups of tasks, each with its subtasks and their rewards.
 */
public class TaskListsBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String testRewardText;
        private List<TaskListBean> taskList;
        private ShowMsgBean showMsg;

        public String getTestRewardText() {
            return testRewardText;
        }

        public List<TaskListBean> getTaskList() {
            return taskList;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        /**
         * One task group. showType picks the row (0 cash back, 1 training, 2 list, 3 login header,
         * 4 detail list); status is 1 doing, 2 receivable, 3 done, 4 ended, 5 to do, 6 countdown.
         */
        public static class TaskListBean {
            private int taskTypeId;
            private String name;
            private String desc;
            private int showType;
            private int actionType;
            private String requestUrl;
            private boolean miningTask;
            private int status;
            private long countDownTime;
            private boolean moreTask;
            private List<TasksBean> tasks;

            public int getTaskTypeId() {
                return taskTypeId;
            }

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public int getShowType() {
                return showType;
            }

            public void setShowType(int showType) {
                this.showType = showType;
            }

            public int getActionType() {
                return actionType;
            }

            public String getRequestUrl() {
                return requestUrl;
            }

            public boolean isMiningTask() {
                return miningTask;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Milliseconds left on a status-6 task.
             */
            public long getCountDownTime() {
                return countDownTime;
            }

            public boolean isMoreTask() {
                return moreTask;
            }

            public void setMoreTask(boolean moreTask) {
                this.moreTask = moreTask;
            }

            public List<TasksBean> getTasks() {
                return tasks;
            }

            public static class TasksBean {
                private int taskId;
                private String desc;
                private String rewardDesc;
                private boolean done;
                private boolean received;
                private boolean inTimeRange;
                private String currentSchedule;
                private String taskStatusDesc;
                private List<RewardsBean> rewards;

                public int getTaskId() {
                    return taskId;
                }

                public String getDesc() {
                    return desc;
                }

                public String getRewardDesc() {
                    return rewardDesc;
                }

                public boolean isDone() {
                    return done;
                }

                public boolean isReceived() {
                    return received;
                }

                public boolean isInTimeRange() {
                    return inTimeRange;
                }

                /**
                 * Progress as HTML.
                 */
                public String getCurrentSchedule() {
                    return currentSchedule;
                }

                public String getTaskStatusDesc() {
                    return taskStatusDesc;
                }

                public List<RewardsBean> getRewards() {
                    return rewards;
                }

                public static class RewardsBean {
                    private String picUrl;
                    private String desc;

                    public String getPicUrl() {
                        return picUrl;
                    }

                    public String getDesc() {
                        return desc;
                    }
                }
            }
        }
    }
}
