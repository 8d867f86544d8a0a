-- fixed: the reward popup shows once
return { rewardPopupOnce = true }
