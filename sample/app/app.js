var title = "{{globalLabel.applicationLabels.car.title}}";
